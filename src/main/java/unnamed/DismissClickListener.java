/*
 * Dialog click handler whose onClick does nothing; it keeps the registration activity it is given
 * but never reads it.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * 对话框消除监听器
 * 
 *
 */
public class DismissClickListener implements DialogInterface.OnClickListener {

	final UserRegisterActivity activity;

	public DismissClickListener(final UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
	}
}
