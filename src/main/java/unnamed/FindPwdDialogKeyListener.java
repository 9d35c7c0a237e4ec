package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;

/**
 * 屏蔽了搜索键
 */
public class FindPwdDialogKeyListener implements DialogInterface.OnKeyListener {
	final UserLoginActivity activity;

	public FindPwdDialogKeyListener(UserLoginActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
