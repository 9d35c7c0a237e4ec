/*
 * Starts a chat with the detail screen's phone number, read at click time rather than captured
 * when the listener is built.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyDetailShareClickListener implements View.OnClickListener {

    final BuddyDetail detail;

    public BuddyDetailShareClickListener(BuddyDetail detail) {
        this.detail = detail;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        BuddyDetail.startChat(this.detail, BuddyDetail.getPhoneNumber(this.detail));
    }
}
