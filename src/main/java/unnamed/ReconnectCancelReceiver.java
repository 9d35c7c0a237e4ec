/*
 * On any broadcast, cancels and clears the service's reconnect task if one exists, then releases
 * the SMS monitor when the app is unbound.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.service.BgService;

public class ReconnectCancelReceiver extends BroadcastReceiver {
    final BgService service;

    public ReconnectCancelReceiver(BgService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BgService.getReconnectTask(service) != null) {
            BgService.getReconnectTask(service).cancel(true);
            // The slot is cleared right away rather than in onCancelled, so null checks elsewhere
            // see no task at once.
            BgService.setReconnectTask(service, null);
        }

        if (AppEnv.isUnbind(service)) {
            BgService.releaseSmsMonitor(service);
        }
    }
}
