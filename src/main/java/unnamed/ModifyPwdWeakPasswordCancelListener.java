package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * The cancel button: the dialog closes and nothing else happens.
 */
public class ModifyPwdWeakPasswordCancelListener implements DialogInterface.OnClickListener {
	final UserModifyPwdActivity activity;

	public ModifyPwdWeakPasswordCancelListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
