package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * The login screen's answers: -1 the server could not be reached; 1 a login answer, which on
 * success keeps the account (and its password when the user asked to) and closes the screen; 2 a
 * password reset answer.
 */
public class LoginHandler extends Handler {
	final UserLoginActivity activity;

	public LoginHandler(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		ResponseData response = (ResponseData) msg.obj;
		if (msg.what == -1) {
			Toast.makeText(activity, R.string.connect_server_failed, Toast.LENGTH_SHORT).show();
		} else if (response != null) {
			Toast.makeText(activity, response.getDesc(), Toast.LENGTH_SHORT).show();
			if (msg.what == 1 && response.getRetcode() <= 0) {
				SessionHolder.config = new ContactEntry(1, UserLoginActivity.getUserName(activity),
						UserLoginActivity.getPassword(activity));
				SessionHolder.config.setFlagged(true);
				ProtocolUtils.saveLogonCredentials(activity, SessionHolder.config);
				if (!UserLoginActivity.getKeepPwdCheckBox(activity).isChecked()) {
					ProtocolUtils.clearPasswordAndImsi(activity);
				}
				UserLoginActivity.finishWithOk(activity);
			}
		}
	}
}
