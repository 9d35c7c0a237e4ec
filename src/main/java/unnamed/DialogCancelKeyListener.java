/*
 * Key listener installed by ProgressDialogHelper: back cancels the helper's task with
 * interruption, search is swallowed, and other keys go to the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogCancelKeyListener implements DialogInterface.OnKeyListener {
	
	final ProgressDialogHelper owner;
	
	DialogCancelKeyListener(ProgressDialogHelper owner)
	{
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int code, KeyEvent event) {
		if (code == KeyEvent.KEYCODE_BACK) {
			if (owner.task == null) {
				return false;
			} else {
				// Returning false still lets the dialog act on back, so a cancelable dialog also
				// closes.
				owner.task.cancel(true);
				return false;
			}
		} else if (code == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else
			return false;
	}
}
