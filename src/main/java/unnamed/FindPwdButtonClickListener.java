package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * Asks the server to text a new password to the number typed in the dialog.
 */
public class FindPwdButtonClickListener implements View.OnClickListener {
	final UserLoginActivity activity;
	final EditText usernameEdit;

	public FindPwdButtonClickListener(UserLoginActivity activity, EditText usernameEdit) {
		this.activity = activity;
		this.usernameEdit = usernameEdit;
	}

	@Override
	public void onClick(View v) {
		String number = usernameEdit.getText().toString();
		if (TextUtils.isEmpty(number)) {
			Toast.makeText(activity, R.string.phone_numer_empty, Toast.LENGTH_SHORT).show();
		} else if (!ProtocolUtils.isValidMobileNumber(number)) {
			Toast.makeText(activity, R.string.phone_numer_invalidate, Toast.LENGTH_SHORT).show();
		} else {
			activity.dismissDialog(100);
			UserLoginActivity.resetPassword(activity, number);
		}
	}
}
