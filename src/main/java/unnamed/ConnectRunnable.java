/*
 * When run, broadcasts connection state 1 from the service if the connection is switched on but
 * the shared client is not connected.
 */
package unnamed;

import com.qihoo360.kouxin.service.BgService;

public class ConnectRunnable implements Runnable {
    final BgService service;

    public ConnectRunnable(BgService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!AppEnv.isConnectionTurnedOff(service) && !BgService.client.isConnected()) {
            BgService.broadcastConnectionState(service, 1);
        }
    }
}
