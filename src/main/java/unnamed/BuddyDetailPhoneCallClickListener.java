package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

/**
 * Calls one of the contact's numbers, the one of its row.
 */
public class BuddyDetailPhoneCallClickListener implements View.OnClickListener {
    final BuddyDetail detail;
    final String number;

    public BuddyDetailPhoneCallClickListener(BuddyDetail detail, String number) {
        this.detail = detail;
        this.number = number;
    }

    @Override
    public void onClick(View view) {
        Utils.dialPhone(this.detail, this.number);
    }
}
