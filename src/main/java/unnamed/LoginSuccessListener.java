package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * Hands the server's answer to a login to the screen's handler: 1 with the parsed answer, -1 when
 * the server could not be reached.
 */
public class LoginSuccessListener implements ResultCallback {
	final UserLoginActivity activity;

	public LoginSuccessListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result) {
		UserLoginActivity.getWaitingDialog(activity).dismiss();
		if (result != null) {
			UserLoginActivity.getHandler(activity).obtainMessage(1, ProtocolUtils.parseResponseFromString((String) result)).sendToTarget();
		} else {
			UserLoginActivity.getHandler(activity).sendEmptyMessage(-1);
		}
	}
}
