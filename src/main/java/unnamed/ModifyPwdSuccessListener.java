package unnamed;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * Hands the server's answer to a password change to the screen's handler: 1 with the parsed
 * answer, -1 when the server could not be reached.
 */
public class ModifyPwdSuccessListener implements ResultCallback {
	final UserModifyPwdActivity activity;

	public ModifyPwdSuccessListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result) {
		UserModifyPwdActivity.getWaitingDialog(activity).dismiss();
		if (result != null) {
			UserModifyPwdActivity.getHandler(activity).obtainMessage(1, ProtocolUtils.parseResponseFromString((String) result)).sendToTarget();
		} else {
			UserModifyPwdActivity.getHandler(activity).sendEmptyMessage(-1);
		}
	}
}
