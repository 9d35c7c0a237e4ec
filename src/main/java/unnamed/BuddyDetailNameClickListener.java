/*
 * Starts a chat from the detail screen with the number fixed when the listener is built, so each
 * instance stays tied to that one number.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyDetailNameClickListener implements View.OnClickListener {

    final BuddyDetail detail;

    final String number;

    public BuddyDetailNameClickListener(BuddyDetail detail, String number) {
        this.detail = detail;
        this.number = number;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        BuddyDetail.startChat(this.detail, this.number);
    }
}
