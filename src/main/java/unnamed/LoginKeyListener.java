package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin;

/**
 * Key listener for the login dialog that leaves the back key to the dialog and consumes the search
 * key.
 */
public class LoginKeyListener implements DialogInterface.OnKeyListener {

	final SinaWeiboLogin login;

	public LoginKeyListener(SinaWeiboLogin sinaWeiboLogin) {
		login = sinaWeiboLogin;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		} else {
			// Returning true for the search key keeps the dialog from acting on it. Every other
			// key, like back above, returns false and gets its normal handling.
			return keyCode == KeyEvent.KEYCODE_SEARCH;
		}
	}
}
