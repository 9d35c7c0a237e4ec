package unnamed;

import android.view.View;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * Registers the backup account typed in; a weak password is confirmed first.
 */
public class RegisterButtonClickListener implements View.OnClickListener {
	final UserRegisterActivity activity;

	public RegisterButtonClickListener(UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText usernameEdit = (EditText) activity.findViewById(R.id.username_edit);
		EditText passwordEdit = (EditText) activity.findViewById(R.id.password_edit);
		EditText confirmEdit = (EditText) activity.findViewById(R.id.confirm_password_edit);
		if (UserRegisterActivity.validateRegister(activity, usernameEdit, passwordEdit, confirmEdit)) {
			String number = UserRegisterActivity.setPhoneNumber(activity, usernameEdit.getText().toString());
			String password = UserRegisterActivity.setPassword(activity, passwordEdit.getText().toString());
			if (ProtocolUtils.isWeakPassword(activity, number, password)) {
				activity.showDialog(109);
			} else {
				UserRegisterActivity.register(activity, number, password);
			}
		}
	}
}
