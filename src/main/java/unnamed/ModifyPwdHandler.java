package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * The password screen's answers: -1 the server could not be reached; 1 the answer, which on
 * success keeps the new password and closes the screen.
 */
public class ModifyPwdHandler extends Handler {
	final UserModifyPwdActivity activity;

	public ModifyPwdHandler(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ResponseData response = (ResponseData) msg.obj;
		if (msg.what == -1) {
			Toast.makeText(activity, R.string.connect_server_failed, Toast.LENGTH_SHORT).show();
		} else if (msg.what == 1 && response != null) {
			Toast.makeText(activity, response.getDesc(), Toast.LENGTH_SHORT).show();
			if (response.getRetcode() <= 0) {
				SessionHolder.config = new ContactEntry(1, SessionHolder.config.getValue(),
						UserModifyPwdActivity.getNewPassword(activity));
				SessionHolder.config.setFlagged(true);
				ProtocolUtils.saveLogonCredentials(activity, SessionHolder.config);
				UserModifyPwdActivity.finishWithOk(activity);
			}
		}
	}
}
