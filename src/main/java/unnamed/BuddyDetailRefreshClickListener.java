/*
 * Each click opens the detail screen's name editor through BuddyDetail.showEditName, the same
 * action the sync listener takes.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyDetailRefreshClickListener implements View.OnClickListener {

    final BuddyDetail detail;

    public BuddyDetailRefreshClickListener(BuddyDetail detail) {
        this.detail = detail;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        BuddyDetail.showEditName(this.detail);
    }
}
