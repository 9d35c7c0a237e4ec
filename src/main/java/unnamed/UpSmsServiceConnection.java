/*
 * One-shot connection to the background service. On connect it stores the service interface on the
 * step and calls stop, then calls playPending when built with sendOnConnect, and unbinds itself at
 * once. A RemoteException from either call is only logged, and the unbind still happens.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class UpSmsServiceConnection implements ServiceConnection {
    final UpSmsRegisterStep2 activity;
    final boolean sendOnConnect;

    public UpSmsServiceConnection(UpSmsRegisterStep2 step, boolean sendOnConnect) {
        this.activity = step;
        this.sendOnConnect = sendOnConnect;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        UpSmsRegisterStep2.setBgService(activity, IBgServiceStub.asInterface(service));
        if (UpSmsRegisterStep2.getBgService(activity) != null) {
            try {
                UpSmsRegisterStep2.getBgService(activity).stop();
                if (sendOnConnect) {
                    UpSmsRegisterStep2.getBgService(activity).playPending();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        activity.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Runs only when the service is lost without an unbind, and clears both the stored service
        // and the step's connection reference.
        UpSmsRegisterStep2.setBgService(activity, null);
        UpSmsRegisterStep2.setServiceConnection(activity, null);
    }
}
