package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;

/**
 * 屏蔽了搜索键
 */
public class ModifyPwdWeakPasswordKeyListener implements DialogInterface.OnKeyListener {
	final UserModifyPwdActivity activity;

	public ModifyPwdWeakPasswordKeyListener(UserModifyPwdActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_SEARCH;
	}
}
