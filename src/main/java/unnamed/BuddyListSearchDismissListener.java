/*
 * When the dialog closes confirmed and the search box holds text, clears that text and hides the
 * soft keyboard for the box.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListSearchDismissListener implements DialogInterface.OnDismissListener {

    final BuddyList list;

    public BuddyListSearchDismissListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public void onDismiss(DialogInterface dialog) {
        // The dismissed dialog must be a ConfirmDialog, or this cast throws ClassCastException.
        ConfirmDialog dd = (ConfirmDialog) dialog;
        // An unconfirmed dialog or an empty box leaves both the text and the keyboard as they are.
        if (dd.confirmed && !TextUtils.isEmpty(BuddyList.getSearchEdit(this.list).getText().toString())) {
            BuddyList.getSearchEdit(this.list).getText().clear();
            BuddyList.getInputMethodManager(this.list).hideSoftInputFromWindow(BuddyList.getSearchEdit(this.list).getWindowToken(), 0);
        }
    }
}
