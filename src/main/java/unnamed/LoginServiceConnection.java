/*
 * Connection that LoginHelper uses to run the address book upload. Once bound, it starts the
 * background service through its remote interface and then unbinds straight away.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

class LoginServiceConnection implements ServiceConnection{

    final LoginHelper outer;


    LoginServiceConnection(LoginHelper loginHelper) {
        outer = loginHelper;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        outer.remoteService = IBgServiceStub.asInterface(service);
        if(outer.remoteService != null){
            try {
                // upload addressbook

                Utils.doNothing("LoginHelper", " -------------------------------- uploadAddressbook() " );
                outer.remoteService.start();


            } catch (RemoteException e) {
                e.printStackTrace();
            }

            // unbind service
            try {
                // outer.serviceConnection is this same object, set just before bindService.
                // Unbinding happens only when the remote interface was obtained.
                outer.context.unbindService(outer.serviceConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        outer.remoteService = null;
        outer.serviceConnection = null;
    }
}
