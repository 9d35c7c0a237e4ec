/*
 * Handles a one-shot bind to the background service for the address-book upload. On connect it
 * stores the service interface on the invite entry screen, starts the service and unbinds right
 * away. On disconnect it clears both the stored service and the stored connection.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;

public class UploadServiceConnection implements ServiceConnection {

    final BuddyInviteEntrypoint entrypoint;

    public UploadServiceConnection(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override // android.content.ServiceConnection
    public void onServiceConnected(ComponentName name, IBinder service) {
        BuddyInviteEntrypoint.setBackgroundService(this.entrypoint, IBgServiceStub.asInterface(service));
        Utils.doNothing("BuddyInviteEntrypoint", "doUploadAddressbook --- onServiceConnected mBgService:" + BuddyInviteEntrypoint.getBackgroundService(this.entrypoint));
        // A null interface skips both start and unbind, leaving the binding in place.
        if (BuddyInviteEntrypoint.getBackgroundService(this.entrypoint) != null) {
            try {
                BuddyInviteEntrypoint.getBackgroundService(this.entrypoint).start();
            } catch (RemoteException reme) {
                // A remote failure is only printed, and the unbind below still runs.
                reme.printStackTrace();
            }
            // the service was bound through the outermost activity when nested in tabs
            Context context = this.entrypoint;
            // The context climbs two levels only when the screen is nested twice; with one level
            // of nesting the entry screen itself unbinds.
            if (this.entrypoint.isChild() && this.entrypoint.getParent().isChild()) {
                context = this.entrypoint.getParent().getParent();
            }
            // The connection stored on the entry screen must be the one given to bindService on
            // this same context, or unbindService throws IllegalArgumentException.
            context.unbindService(BuddyInviteEntrypoint.getServiceConnection(this.entrypoint));
        }
    }

    @Override // android.content.ServiceConnection
    public void onServiceDisconnected(ComponentName name) {
        // Both fields are cleared so that no stale service or connection is reused.
        BuddyInviteEntrypoint.setBackgroundService(this.entrypoint, (IBgService) null);
        BuddyInviteEntrypoint.setServiceConnection(this.entrypoint, (ServiceConnection) null);
    }
}
