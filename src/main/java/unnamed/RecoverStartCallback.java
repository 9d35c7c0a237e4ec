package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * Logs the HTTP status of the backup download.
 */
public class RecoverStartCallback implements StatusCallback {
	final DataManageActivity activity;

	public RecoverStartCallback(DataManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStatus(RequestTask request, int status) {
		DesCipher.logDebug("DataManageActivity", "doRestore httpState=" + status);
	}
}
