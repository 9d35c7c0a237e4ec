/*
 * Refreshes the BuddyList's section adapter when it receives a presence changed, message logout or
 * connection change broadcast; other actions are ignored. The changed phone number extra is first
 * passed to Utils.doNothing with the BuddyList tag.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class PresenceReceiver2 extends BroadcastReceiver {

    final BuddyList buddyList;

    public PresenceReceiver2(BuddyList list) {
        super();
        buddyList = list;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.doNothing("BuddyList", "------------------------phone_number is "
                + intent.getStringExtra("com.qihoo360.gaoyaguo.extra.presence_changed_number"));

        if (intent.getAction().equals("com.qihoo360.gaoyaguo.presence_changed")
                || intent.getAction().equals("com.qihoo360.gaoyaguo.message.logout")
                || intent.getAction().equals("com.qihoo360.gaoyaguo.connectionchange"))
            BuddyList.getSectionAdapter(buddyList).notifyDataSetChanged();
    }

}
