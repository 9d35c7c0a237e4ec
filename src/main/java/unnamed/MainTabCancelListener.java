/*
 * Dialog button listener bound to a MainTabBase whose click handler is empty, so pressing the
 * button runs no code here.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class MainTabCancelListener implements DialogInterface.OnClickListener {
	final MainTabBase tab;

	public MainTabCancelListener(MainTabBase tab) {
		this.tab = tab;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
