/*
 * Makes the search box focusable in touch mode on the first tap and focuses it, then on every tap
 * asks for the soft keyboard.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class SearchFocusClickListener implements View.OnClickListener {

    final BuddyList list;

    public SearchFocusClickListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (!BuddyList.getSearchEdit(this.list).isFocusable()) {
            BuddyList.getSearchEdit(this.list).setFocusable(true);
            BuddyList.getSearchEdit(this.list).setFocusableInTouchMode(true);
            BuddyList.getSearchEdit(this.list).requestFocus();
        }
        // Flag 2 is InputMethodManager.SHOW_FORCED, so the keyboard stays up until it is hidden
        // explicitly.
        BuddyList.getInputMethodManager(this.list).showSoftInput(BuddyList.getSearchEdit(this.list), 2);
    }
}
