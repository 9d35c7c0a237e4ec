package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;
import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * Opens the backup account registration.
 */
public class RegisterLinkClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	public RegisterLinkClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.startActivityForResult(new Intent(activity, UserRegisterActivity.class), 102);
	}
}
