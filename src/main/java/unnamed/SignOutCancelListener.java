package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.UserManageActivity;

/**
 * The cancel button: the dialog closes and nothing else happens.
 */
public class SignOutCancelListener implements DialogInterface.OnClickListener {
	final UserManageActivity activity;

	public SignOutCancelListener(UserManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
