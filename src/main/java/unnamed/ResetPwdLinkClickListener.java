package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * Opens the forgotten-password dialog.
 */
public class ResetPwdLinkClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	public ResetPwdLinkClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.showDialog(100);
	}
}
