/*
 * Runs when MutableButtonDialog is cancelled rather than closed by a button. In mode 0 it calls no
 * callback method, because onCancel is sent only by the Cancel button.
 */
package unnamed;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
	final MutableButtonDialog dialog;

	CancelListener(final MutableButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// a single-button dialog treats cancelling as confirming
		if (this.dialog.callback != null && this.dialog.mode != 0) {
			this.dialog.callback.onConfirm();
		}
	}
}
