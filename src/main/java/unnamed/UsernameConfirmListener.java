/*
 * Dialog confirm handler: it hides the soft keyboard for the username field, then starts
 * registration with the phone number and password read from the activity.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * 用户名确认监听器
 * 
 *
 */
public class UsernameConfirmListener implements DialogInterface.OnClickListener {

	final UserRegisterActivity activity;
	
	public UsernameConfirmListener(final UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		EditText view = (EditText) activity.findViewById(R.id.username_edit);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Requires username_edit to be in the activity's current layout; otherwise view is null
		// and this line throws before registration starts.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

		UserRegisterActivity.register(activity, UserRegisterActivity.getPhoneNumber(activity), UserRegisterActivity.getPassword(activity));
	}

}
