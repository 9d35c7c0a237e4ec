package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * A login the user cancelled: the waiting dialog goes.
 */
public class LoginFailureListener implements CancelCallback {
	final UserLoginActivity activity;

	public LoginFailureListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		UserLoginActivity.getWaitingDialog(activity).dismiss();
	}
}
