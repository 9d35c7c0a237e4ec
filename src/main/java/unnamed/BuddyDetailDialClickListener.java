package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

/**
 * Calls the buddy's number.
 */
public class BuddyDetailDialClickListener implements View.OnClickListener {
    final BuddyDetail detail;

    public BuddyDetailDialClickListener(BuddyDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onClick(View view) {
        Utils.dialPhone(this.detail, BuddyDetail.getPhoneNumber(this.detail));
    }
}
