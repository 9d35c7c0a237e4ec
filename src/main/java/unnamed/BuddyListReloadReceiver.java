/*
 * Refreshes the buddy list's new-subscription tips on every broadcast it receives; the intent's
 * action is not read, so the filter used when registering decides what triggers it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListReloadReceiver extends BroadcastReceiver {

    final BuddyList list;

    public BuddyListReloadReceiver(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        BuddyList.refreshNewSubscribeTips(this.list);
    }
}
