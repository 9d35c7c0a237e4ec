package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * A password change the user cancelled: the waiting dialog goes.
 */
public class ModifyPwdFailureListener implements CancelCallback {
	final UserModifyPwdActivity activity;

	public ModifyPwdFailureListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel() {
		UserModifyPwdActivity.getWaitingDialog(activity).dismiss();
	}
}
