/*
 * Handles network-change broadcasts, but only for an activated, valid account. When connectivity
 * is lost, it either reports a network error to a live connection or cancels any reconnect task
 * and posts the recommend runnable. When connectivity returns, it removes that pending runnable
 * and, unless the connection is turned off, resumes or starts reconnecting, or reconnects an
 * already connected client on failover.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo360.kouxin.service.BgService;

public class NetStateReceiver extends BroadcastReceiver {
    final BgService service;

    public NetStateReceiver(BgService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.doNothing("BgService", "mNetStateChangeReceiver: onReceive!!");
        if (AccountPrefs.getInstance(service).isAccountActivated()
                && AppEnv.isCurrentAccountValid(service)) {
            // Connectivity counts as lost if the broadcast says so or if the service's own check
            // finds no network; either one alone is enough.
            boolean noConnection = intent.getBooleanExtra(
                    ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)
                    || !Utils.isNetworkConnected(service);
            if (noConnection) {
                Utils.doNothing("BgService", "mNetStateChangeReceiver: No connection!");
                // A logged-in, connected client hands the loss to its connection's own error
                // handling. Otherwise, any reconnect task is cancelled and its slot cleared.
                if (BgService.client.isLoggedIn()
                        && BgService.client.isConnected()) {
                    XmppConnectionWrapper connection = (XmppConnectionWrapper) BgService.client
                            .getConnection();
                    connection.onNetworkError();
                } else {
                    if (BgService.getReconnectTask(service) != null) {
                        BgService.getReconnectTask(service).cancel(true);
                        BgService.setReconnectTask(service, null);
                    }
                    BgService.getMainHandler(service).postDelayed(service.recommendRunnable, 0);
                }
            } else {
                Boolean failover = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_IS_FAILOVER, false);
                Utils.doNothing("BgService", "mNetStateChangeReceiver: Connection available, failing over: " + failover);

                // Drops a recommend runnable still pending from an earlier loss of connectivity.
                BgService.getMainHandler(service).removeCallbacks(service.recommendRunnable);

                if (!AppEnv.isConnectionTurnedOff(service)) {
                    if (!BgService.client.isConnected()) {
                        NetworkInfo i = intent
                                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
                        // Either the network info carried in the broadcast or the service's own
                        // check must report a connection before reconnecting.
                        if ((i != null && i.isConnected())
                                || Utils.isNetworkConnected(service)) {
                            Utils.doNothing("BgService", "mNetStateChangeReceiver: reconnecting...");
                            // A running task only has its attempts reset, so a second task is
                            // never started here while one exists.
                            if (BgService.getReconnectTask(service) != null) {
                                BgService.getReconnectTask(service).resetAttempts();
                            } else {
                                BgService.startReconnectTask(service);
                            }
                        }
                    } else if (failover) {
                        BgService.client.reconnect();
                    }
                }
            }
        }

    }
}
