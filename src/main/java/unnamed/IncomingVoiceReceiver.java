/*
 * Broadcast receiver registered by PendingIncomingVoiceManager.start. It turns each incoming-voice
 * broadcast into a queued download by passing the message id to putIncomingVoice.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class IncomingVoiceReceiver extends BroadcastReceiver {
    final PendingIncomingVoiceManager manager;

    IncomingVoiceReceiver(PendingIncomingVoiceManager managerRef) {
        super();
        this.manager = managerRef;
    }

    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        // The test accepts any action that is a suffix of the expected string, including the full
        // string itself.
        if ("com.qihoo360.gaoyaguo.message.incomingvoice".endsWith(paramIntent.getAction())) {
            int messageId = paramIntent.getIntExtra("com.qihoo360.gaoyaguo.extra.messageid", 0);
            Utils.doNothing("PendingIncomingVoiceManager", "IncomingVoiceReceiver ---------- messageid:" + messageId);
            // A missing id extra defaults to 0, so absent, zero and negative ids are all dropped.
            if (messageId > 0) {
                this.manager.putIncomingVoice(messageId);
            }
        }
    }
}
