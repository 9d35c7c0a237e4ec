package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.UserManageActivity;

/**
 * Signs out of the backup account: the stored login is forgotten.
 */
public class SignOutConfirmListener implements DialogInterface.OnClickListener {
	final UserManageActivity activity;

	public SignOutConfirmListener(UserManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ProtocolUtils.clearLogonCredentials(activity);
		if (SessionHolder.config != null) {
			SessionHolder.config.setType(0);
		}
		UserManageActivity.getAdapter(activity).notifyDataSetChanged();
	}
}
