/*
 * Shows the invite dialog for the single number when the detail screen reports exactly one,
 * otherwise a ConfirmDialog2 over the filtered phones if getPhoneCount is positive; with neither,
 * the click does nothing.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyDetailMessageClickListener implements View.OnClickListener {

    final BuddyDetail detail;

    public BuddyDetailMessageClickListener(BuddyDetail detail) {
        this.detail = detail;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (BuddyDetail.getPhoneNumberCount(this.detail) == 1) {
            AppEnv.showInviteDialog(this.detail, BuddyDetail.getPhoneNumber(this.detail));
        } else if (BuddyDetail.getPhoneCount(this.detail) > 0) {
            // several numbers: let the user pick one
            new ConfirmDialog2(this.detail, this.detail, 4, BuddyDetail.getFilteredPhones(this.detail)).show();
        }
    }
}
