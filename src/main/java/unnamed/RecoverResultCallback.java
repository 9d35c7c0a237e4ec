package unnamed;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * A backup download the user cancelled: as for an upload, the dialog goes and the screen is free
 * again.
 */
public class RecoverResultCallback extends RequestCallback {
	public RecoverResultCallback(DataManageActivity activity) {
		super(activity);
	}
}
