package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * Leaves the password unchanged.
 */
public class ModifyPwdCancelClickListener implements View.OnClickListener {
	final UserModifyPwdActivity activity;

	public ModifyPwdCancelClickListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
