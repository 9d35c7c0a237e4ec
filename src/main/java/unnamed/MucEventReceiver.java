/*
 * Receives group chat broadcasts for MainTabBase, logs each action through Utils.doNothing and
 * forwards invite intents to handleMucInvite. Action names are compared ignoring case, and the
 * group-chat-started action triggers nothing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class MucEventReceiver extends BroadcastReceiver {
    final MainTabBase tab;

    public MucEventReceiver(MainTabBase tab) {
        this.tab = tab;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Utils.doNothing("MainTabBase", "mMUCEventListener.onReceive:"
                + action);
        if ("com.qihoo360.kouxin.muc.invite_received".equalsIgnoreCase(action)) {
            tab.handleMucInvite(intent);
        }
        if ("com.qihoo360.kouxin.muc.groupchat_started".equalsIgnoreCase(action)) {
        }
    }
}
