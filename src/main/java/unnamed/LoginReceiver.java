/*
 * On any broadcast, if the connection is switched on, the client is not logged in and a network is
 * up, reconnection is restarted. An existing reconnect task only has its attempts reset, which
 * makes its next wait 0 seconds; otherwise a new task is started.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.service.BgService;

public class LoginReceiver extends BroadcastReceiver {
    final BgService service;

    public LoginReceiver(BgService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AppEnv.isConnectionTurnedOff(service) && !BgService.client.isLoggedIn()
                && Utils.isNetworkConnected(service)) {
            Utils.doNothing("BgService", "mLoginReceiver: start reconnect...");
            if (BgService.getReconnectTask(service) != null) {
                BgService.getReconnectTask(service).resetAttempts();
            } else {
                BgService.startReconnectTask(service);
            }
        }
    }
}
