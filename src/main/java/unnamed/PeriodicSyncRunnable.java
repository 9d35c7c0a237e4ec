/*
 * When the account is activated, bound, the connection is switched on and the client is logged in,
 * starts a background load of recommended buddies. It then reposts itself on the service's main
 * handler.
 */
package unnamed;

import com.qihoo360.kouxin.service.BgService;

public class PeriodicSyncRunnable implements Runnable {
    final BgService service;

    public PeriodicSyncRunnable(BgService service) {
        this.service = service;
    }

    public void run() {
        // The repost happens whatever these checks decide, so a single initial post keeps the
        // cycle going.
        if (AccountPrefs.getInstance(service).isAccountActivated() && !AppEnv.isUnbind(service)
                && !AppEnv.isConnectionTurnedOff(service) && BgService.client != null && BgService.client.isLoggedIn()) {
            new PeriodicSyncTask(this).execute();
        }

        // runs again every six hours
        BgService.getMainHandler(service).postDelayed(this, 21600000L);
    }
}
