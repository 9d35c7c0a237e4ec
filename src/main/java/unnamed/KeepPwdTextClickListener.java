package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * The "keep password" text ticks its check box too.
 */
public class KeepPwdTextClickListener implements View.OnClickListener {
	final UserLoginActivity activity;

	public KeepPwdTextClickListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UserLoginActivity.getKeepPwdCheckBox(activity).toggle();
	}
}
