/*
 * Accepts a pending subscription request when its row's accept button is clicked. It sends a
 * subscribed presence to the account stored in the button's tag, then asks the adapter to drop
 * that account from both the list and the store.
 */
package unnamed;

import org.jivesoftware.smack.packet.Presence;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;

class AcceptClickListener implements View.OnClickListener {
    final BuddyConfirmationAdapter adapter;

    AcceptClickListener(BuddyConfirmationAdapter aAdapter) {
        this.adapter = aAdapter;
    }

    @Override
    public void onClick(View paramView) {
        try {
        	// The client must be both logged in and connected before sendPacket; otherwise the
        	// click only warns and returns, and the row stays in place.
        	if (!(((BgService.client.isLoggedIn())) && (null != BgService.client.getConnection())) ) {
                Toast.makeText(adapter.confirmation, adapter.confirmation.getString(R.string.warn_offline), //
                        Toast.LENGTH_SHORT).show();
            	return;
        	}
        	
            // The tag holds the bare account that BuddyConfirmationAdapter.getView set on the
            // button.
            String username = (String)paramView.getTag();
            Presence presence = new Presence(Presence.Type.subscribed);
            presence.setTo(username);
            
            Utils.doNothing("BuddyInvite", "========>>username is "+ username);
            
            BgService.client.getConnection().sendPacket(presence);
            Toast.makeText(adapter.confirmation.getApplicationContext(), "正在提交，对方将显示在“口信联系人”中", Toast.LENGTH_SHORT).show();
    		// Removal runs only after sendPacket returns without throwing.
    		adapter.removeBuddy(username);
        } 
        catch (Exception ex) {
        	ex.printStackTrace();

        	Toast.makeText(adapter.confirmation, "遇到异常,请稍后再试.", Toast.LENGTH_SHORT).show();
        }
    }

}
