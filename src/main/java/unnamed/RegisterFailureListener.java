package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * A registration the user cancelled: the waiting dialog goes.
 */
public class RegisterFailureListener implements CancelCallback {
	final UserRegisterActivity activity;

	public RegisterFailureListener(UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		UserRegisterActivity.getWaitingDialog(activity).dismiss();
	}
}
