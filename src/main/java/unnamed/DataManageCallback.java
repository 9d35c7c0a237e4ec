/*
 * Handles request status by logging the HTTP state under the DataManageActivity tag; the stored
 * activity reference is not used.
 */
package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageCallback implements StatusCallback {
	final DataManageActivity activity;
	public DataManageCallback(DataManageActivity activity){
		this.activity = activity;
	}
	@Override
	public void onStatus(RequestTask task, int httpState) {
		DesCipher.logDebug("DataManageActivity", "doBackupStep2 httpState="+httpState);
	}

}
