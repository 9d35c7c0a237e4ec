package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * The user keeps the weak new password: the change goes ahead.
 */
public class ModifyPwdWeakPasswordOkListener implements DialogInterface.OnClickListener {
	final UserModifyPwdActivity activity;

	public ModifyPwdWeakPasswordOkListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		UserModifyPwdActivity.changePassword(activity, SessionHolder.config.getValue(),
				UserModifyPwdActivity.getOldPassword(activity), UserModifyPwdActivity.getNewPassword(activity));
	}
}
