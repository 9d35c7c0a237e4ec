package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * A password reset the user cancelled: the waiting dialog goes.
 */
public class ResetPwdFailureListener implements CancelCallback {
	final UserLoginActivity activity;

	public ResetPwdFailureListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		UserLoginActivity.getWaitingDialog(activity).dismiss();
	}
}
