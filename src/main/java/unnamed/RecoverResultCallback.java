package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * A backup download the user cancelled: the dialog goes and the screen is free again.
 */
public class RecoverResultCallback implements CancelCallback {
	final DataManageActivity activity;

	public RecoverResultCallback(DataManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		if (DataManageActivity.getProgressDialog(activity) != null) {
			DataManageActivity.getProgressDialog(activity).dismiss();
			DataManageActivity.setProgressDialog(activity, null);
		}
		DataManageActivity.setOperationType(0);
		DataManageActivity.releaseWakeLock(activity);
	}
}
