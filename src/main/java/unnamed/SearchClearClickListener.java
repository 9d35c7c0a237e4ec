/*
 * Empties the buddy list's search box in place by clearing its Editable; a missing search box
 * makes the click do nothing.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class SearchClearClickListener implements View.OnClickListener {

    final BuddyList list;

    public SearchClearClickListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (BuddyList.getSearchEdit(this.list) != null) {
            BuddyList.getSearchEdit(this.list).getText().clear();
        }
    }
}
