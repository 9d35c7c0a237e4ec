/*
 * Links the data-management activity to the background service. On connect, it stores the binder
 * interface as the activity's data helper, calls start() on it once and then unbinds. On
 * disconnect, it clears both the helper and the stored connection on the activity.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageServiceConnection implements ServiceConnection {

	final DataManageActivity activity;

	public DataManageServiceConnection(DataManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		// asInterface wraps the raw binder; the helper is read back from the activity rather than
		// kept in a local variable.
		DataManageActivity.setDataHelper(activity, IBgServiceStub.asInterface(service));
		if (DataManageActivity.getDataHelper(activity) != null) {
			try {
				DesCipher.logDebug("DataManageActivity",
						" -------------------------------- uploadAddressbook() ");
				DataManageActivity.getDataHelper(activity).start();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Unbinding uses the connection stored on the activity, so that field must be set
			// before binding; exceptions here are only printed.
			try {
				activity.unbindService(DataManageActivity
						.getServiceConnection(activity));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		DataManageActivity.setDataHelper(activity, null);
		DataManageActivity.setServiceConnection(activity, null);
	}
}
