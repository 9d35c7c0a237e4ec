package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * Hands the server's answer to a registration to the screen's handler: 1 with the parsed answer,
 * -1 when the server could not be reached.
 */
public class RegisterSuccessListener implements ResultCallback {
	final UserRegisterActivity activity;

	public RegisterSuccessListener(UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result) {
		UserRegisterActivity.getWaitingDialog(activity).dismiss();
		if (result != null) {
			UserRegisterActivity.getHandler(activity).obtainMessage(1, ProtocolUtils.parseResponseFromString((String) result)).sendToTarget();
		} else {
			UserRegisterActivity.getHandler(activity).sendEmptyMessage(-1);
		}
	}
}
