/*
 * Opens the Sina Weibo login screen when the background client is online, otherwise shows the
 * warn_offline toast.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;
import com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin;

public class InviteWeiboClickListener implements View.OnClickListener {

    final BuddyInviteEntrypoint entrypoint;

    public InviteWeiboClickListener(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // Uses the same online test as the recommend listener: a connected client with a null
        // connection object counts as offline.
        if (BgService.client.isConnected() && BgService.client.getConnection() != null) {
            this.entrypoint.startActivity(new Intent(this.entrypoint, SinaWeiboLogin.class));
        } else {
            Toast.makeText(this.entrypoint, this.entrypoint.getString(R.string.warn_offline), Toast.LENGTH_SHORT).show();
        }
    }
}
