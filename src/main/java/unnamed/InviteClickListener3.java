/*
 * Handles a tap on a friend row's invite button. When online, it looks up the friend at the stored
 * position and sends an add or an invitation depending on that friend's priority. It then removes
 * the friend from the list by nickname.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

class InviteClickListener3 implements View.OnClickListener {
    InviteClickListener3(InviteWeiboAdapter aInviteWeiboAdapter, Integer aPosition) {
        this.adapter = aInviteWeiboAdapter;
        this.position = aPosition;
    }
    final InviteWeiboAdapter adapter;
    final Integer position;
    
    @Override
    public void onClick(View paramView) {
        StatReporter.increaseStatCounter(20005);

        try {
        	if (!((BgService.client.isLoggedIn()) && (null != BgService.client.getConnection())) ) {
                Toast.makeText(adapter.buddy, adapter.buddy.getString(R.string.warn_offline), //
                        Toast.LENGTH_SHORT).show();
            } else {
            	// Looked up at click time, so this is whichever friend sits at this index now.
            	MessageRecord2 friend = InviteWeiboBuddy.getFriends(adapter.buddy).get(position.intValue());
                                
            	// Priority 1 calls inviteFriend with the account, and priority 2 calls
            	// sendInvitation with the account and nickname. Any other priority sends nothing
            	// but is still removed.
            	if (friend.getPriority() == 1) {
            		InviteWeiboBuddy.inviteFriend(adapter.buddy,friend.getAccount());
            		
            	} else if (friend.getPriority() == 2) {
            		InviteWeiboBuddy.sendInvitation(adapter.buddy,friend.getAccount(),  friend.getRemark());
            	}
            	
            	InviteWeiboBuddy.removeFriend(adapter.buddy, friend.getRemark());
            }
        } catch (Exception ex) {
        	ex.printStackTrace();
            Toast.makeText(adapter.buddy, "邀请失败,请重试.", Toast.LENGTH_LONG).show();
        }
    }

}
