/*
 * Its onClick is empty, so pressing the button triggers only the dialog's own dismissal; the
 * stored detail screen is never read.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyNameEditCancelListener implements DialogInterface.OnClickListener {

    final BuddyDetail detail;

    public BuddyNameEditCancelListener(BuddyDetail detail) {
        this.detail = detail;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
    }
}
