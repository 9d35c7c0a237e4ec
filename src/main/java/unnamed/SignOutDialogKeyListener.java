package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.UserManageActivity;

/**
 * 屏蔽了搜索键
 */
public class SignOutDialogKeyListener implements DialogInterface.OnKeyListener {
	final UserManageActivity activity;

	public SignOutDialogKeyListener(UserManageActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
