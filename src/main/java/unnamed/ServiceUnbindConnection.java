/*
 * One-shot connection that stops the background service as soon as it is bound. It then calls
 * playPending if that was requested, and always unbinds itself afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public final class ServiceUnbindConnection implements ServiceConnection {

    final boolean notifyOnBind;
    final Activity activity;

    public ServiceUnbindConnection(boolean playPending, Activity outer) {
        notifyOnBind = playPending;
        activity = outer;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IBgService remoteService = IBgServiceStub.asInterface(service);
        if (remoteService != null) {
            try {
                // The stop call comes first, so playPending runs only after the service has
                // stopped.
                remoteService.stop();
                if (notifyOnBind) {
                    remoteService.playPending();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // Unbinding happens even when no remote interface could be obtained, so the binding never
        // outlives this callback.
        activity.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

}
