/*
 * Rejects a pending subscription request. When online, it sends an unsubscribed presence to the
 * account in the clicked button's tag and removes that account through the adapter; when offline,
 * it only warns.
 */
package unnamed;

import org.jivesoftware.smack.packet.Presence;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;

class RejectClickListener implements View.OnClickListener {
    RejectClickListener(BuddyConfirmationAdapter aConfirmationAdapterAdapter) {
        this.adapter = aConfirmationAdapterAdapter;
    }
    final BuddyConfirmationAdapter adapter;

    @Override
    public void onClick(View paramView) {
        try {
     
            if (!((BgService.client.isLoggedIn()) && (null != BgService.client.getConnection())) ) {
                Toast.makeText(adapter.confirmation, adapter.confirmation.getString(R.string.warn_offline), //
                        Toast.LENGTH_SHORT).show();
            	return;
        	}
            
            // The tag holds the bare account set in getView.
            String username = (String)paramView.getTag();
            
            Presence presence = new Presence(Presence.Type.unsubscribed);
            presence.setTo(username);
            
            // Unlike the accept path, there is no success toast; an error from sending or removal
            // shows the generic retry toast.
            BgService.client.getConnection().sendPacket(presence);
            
            adapter.removeBuddy(username);
        } catch (Exception localException) {
        	localException.printStackTrace();
			Toast.makeText(adapter.confirmation, "遇到异常,请稍后再试.", Toast.LENGTH_SHORT).show();
        }
    }
}
