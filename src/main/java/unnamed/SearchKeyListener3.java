/*
 * Dialog key listener that consumes the search key by returning true, so the dialog does not
 * handle it; every other key returns false and passes through. The stored activity is not read.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * 屏蔽了搜索键
 * 
 *
 */
public class SearchKeyListener3 implements DialogInterface.OnKeyListener {

	final UserRegisterActivity activity;

	public SearchKeyListener3(final UserRegisterActivity activity) {
		this.activity = activity;
	}

	
	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		return false;
	}

}
