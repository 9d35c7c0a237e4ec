package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * The backup screen's server answers: -1 the server could not be reached; 1 the answer to the
 * step running (1 backup, 2 restore); 2 a downloaded backup ready to restore, arg1 its contacts.
 */
public class DataManageHandler extends Handler {
	final DataManageActivity activity;

	public DataManageHandler(DataManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 2) {
			DataManageActivity.startRecover(activity, (byte[]) msg.obj, msg.arg1);
			return;
		}
		ResponseData response = (ResponseData) msg.obj;
		if (msg.what == -1 || response == null) {
			Toast.makeText(activity, R.string.connect_server_failed, Toast.LENGTH_SHORT).show();
		} else if (response.getRetcode() != 0) {
			Toast.makeText(activity, response.getDesc(), Toast.LENGTH_SHORT).show();
		} else if (DataManageActivity.getOperationType() == 1) {
			SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(activity).edit();
			edit.putLong("BACKUP_TIMESTAMP", System.currentTimeMillis());
			edit.putInt("BACKUP_CONTACT_COUNT", DataManageActivity.getCount(activity));
			edit.commit();
			DataManageActivity.saveContactsModified(activity, false);
			DataManageActivity.refreshBackupInfo2(activity, false);
			activity.showDialog(103);
		}
		DataManageActivity.setOperationType(0);
		DataManageActivity.releaseWakeLock(activity);
	}
}
