package unnamed;

import android.view.View;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * Changes the backup account's password; a weak new password is confirmed first.
 */
public class ModifyPwdButtonClickListener implements View.OnClickListener {
	final UserModifyPwdActivity activity;

	public ModifyPwdButtonClickListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		EditText oldEdit = (EditText) activity.findViewById(R.id.old_password_edit);
		EditText newEdit = (EditText) activity.findViewById(R.id.new_password_edit);
		EditText confirmEdit = (EditText) activity.findViewById(R.id.confirm_password_edit);
		if (UserModifyPwdActivity.validateChangePassword(activity, oldEdit, newEdit, confirmEdit)) {
			String oldPassword = UserModifyPwdActivity.setOldPassword(activity, oldEdit.getText().toString());
			String newPassword = UserModifyPwdActivity.setNewPassword(activity, newEdit.getText().toString());
			UserModifyPwdActivity.setConfirmPassword(activity, confirmEdit.getText().toString());
			String user = SessionHolder.config.getValue();
			if (ProtocolUtils.isWeakPassword(activity, user, newPassword)) {
				activity.showDialog(109);
			} else {
				UserModifyPwdActivity.changePassword(activity, user, oldPassword, newPassword);
			}
		}
	}
}
