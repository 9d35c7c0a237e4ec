package unnamed;

import android.view.View;
import android.widget.EditText;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * Logs in to the backup account with the number and password typed, once they are valid.
 */
public class LoginButtonClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	public LoginButtonClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText usernameEdit = UserLoginActivity.getUsernameEdit(activity);
		EditText passwordEdit = UserLoginActivity.getPasswordEdit(activity);
		if (UserLoginActivity.validateLogin(activity, usernameEdit, passwordEdit)) {
			String userName = UserLoginActivity.setUserName(activity, usernameEdit.getText().toString());
			String password = UserLoginActivity.setPassword(activity, passwordEdit.getText().toString());
			UserLoginActivity.login(activity, userName, password);
		}
	}
}
