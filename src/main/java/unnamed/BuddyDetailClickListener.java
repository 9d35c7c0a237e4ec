package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyDetailClickListener implements View.OnClickListener {

    final BuddyDetail detail;

    public BuddyDetailClickListener(BuddyDetail detail) {
        this.detail = detail;
    }

    /**
     * Opens the name editor; the listener keeps no state beyond the detail screen.
     */
    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        BuddyDetail.startEditName(this.detail);
    }
}
