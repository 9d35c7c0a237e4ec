/*
 * Picks what the recommend button does. When offline it shows the warn_offline toast, and during
 * an address-book upload a short toast. When an upload is wanted and an uploaded id is recorded,
 * it opens BuddyRecommend; any other state shows the invite prompt.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;
import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class InviteRecommendClickListener implements View.OnClickListener {

    final BuddyInviteEntrypoint entrypoint;

    public InviteRecommendClickListener(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Both conditions are required: a connected client whose connection object is still null
        // counts as offline.
        if (BgService.client.isConnected() && BgService.client.getConnection() != null) {
            if (DataService.uploading) {
                Toast.makeText(this.entrypoint, "\u6b63\u5728\u4e0a\u4f20\u901a\u8baf\u5f55\uff0c\u8bf7\u7a0d\u540e...", Toast.LENGTH_SHORT).show();
            } else if (AccountPrefs.getInstance(this.entrypoint).isNeedUploadAddressbook() && DataService.getLastUploadedId(this.entrypoint) > 0L) {
                this.entrypoint.startActivity(new Intent(this.entrypoint, BuddyRecommend.class));
            } else {
                BuddyInviteEntrypoint.showInvitePrompt(this.entrypoint);
            }
        } else {
            Toast.makeText(this.entrypoint, this.entrypoint.getString(R.string.warn_offline), Toast.LENGTH_SHORT).show();
        }
    }
}
