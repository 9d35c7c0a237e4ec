package unnamed;

import android.content.Context;

/**
 * Keeps the XMPP connection checked while logged in. A ping starts the check of
 * OutgoingStatusResetTask: an answered ping restarts the idle timer, which pings again two minutes
 * later; an unanswered one reports the connection broken.
 */
class KeepAliveManager {
    private final SmackManager manager;

    KeepAliveManager(Context context, SmackManager manager) {
        this.manager = manager;
    }

    void sendPing() {
        manager.startSyncTask();
    }
}
