package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * A backup upload the user cancelled: the dialog goes and the screen is free again.
 */
public class RequestCallback implements CancelCallback {
	final DataManageActivity activity;

	public RequestCallback(DataManageActivity activity) {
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
