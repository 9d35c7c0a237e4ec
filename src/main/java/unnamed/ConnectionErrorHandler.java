/*
 * Handles a connection error. It sets every cached buddy's type to 0, broadcasts a presence
 * change, posts the service's recommend runnable at once, and starts a reconnect task when all
 * reconnect conditions hold.
 */
package unnamed;

import android.content.Intent;

import com.qihoo360.kouxin.service.BgService;

public class ConnectionErrorHandler implements ErrorCallback {
    final BgService service;

    public ConnectionErrorHandler(BgService service) {
        this.service = service;
    }

    @Override
    public void onError(Exception e) {

        // Each cached buddy is reset before the broadcast goes out, so receivers that read the
        // cache see type 0.
        for (BuddyRecord b : ChatDataStore.buddyCache.values()) {
            b.type = 0;
        }

        Intent pintent = new Intent("com.qihoo360.gaoyaguo.presence_changed");
        service.sendBroadcast(pintent);

        BgService.getMainHandler(service).postDelayed(service.recommendRunnable, 0);

        // reconnect
        Utils.doNothing("BgService", "connection error: "
                + AccountPrefs.getInstance(service).isAccountActivated() + ", "
                + AppEnv.isCurrentAccountValid(service) + ", " + BgService.client.isLoggedIn()
                + ", " + Utils.isNetworkConnected(service) + ", "
                + (BgService.getReconnectTask(service) == null) + ", ");
        // A reconnect starts only if the account is activated and valid, the client still counts
        // as logged in, the network is up, and no reconnect task exists yet. The last check
        // prevents a second task.
        if (AccountPrefs.getInstance(service).isAccountActivated()
                && AppEnv.isCurrentAccountValid(service)
                && BgService.client.isLoggedIn()
                && Utils.isNetworkConnected(service)
                && BgService.getReconnectTask(service) == null) {
            BgService.startReconnectTask(service);
        }
    }
}
