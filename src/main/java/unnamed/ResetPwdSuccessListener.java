package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * Hands the answer to a password reset to the login screen's handler as message 2, or -1.
 */
public class ResetPwdSuccessListener implements ResultCallback {
	final UserLoginActivity activity;

	public ResetPwdSuccessListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result) {
		UserLoginActivity.getWaitingDialog(activity).dismiss();
		if (result != null) {
			UserLoginActivity.getHandler(activity).obtainMessage(2, ProtocolUtils.parseResponseFromString((String) result)).sendToTarget();
		} else {
			UserLoginActivity.getHandler(activity).sendEmptyMessage(-1);
		}
	}
}
