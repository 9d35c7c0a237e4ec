/*
 * On the load-buddy-finish broadcast, replaces any pending message 2 on the buddy list's refresh
 * handler with a new one, so repeated broadcasts collapse into one pending message.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class LoadBuddyFinishReceiver extends BroadcastReceiver {

    final BuddyList list;

    public LoadBuddyFinishReceiver(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, or a refresh handler that is not there yet, is ignored.
        if (action.equals("com.qihoo360.gaoyaguo.load_buddy_finish") && BuddyList.getRefreshHandler(this.list) != null) {
            BuddyList.getRefreshHandler(this.list).removeMessages(2);
            BuddyList.getRefreshHandler(this.list).sendEmptyMessage(2);
        }
    }
}
