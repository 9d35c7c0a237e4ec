/*
 * Cancel button handler for MutableButtonDialog: it calls onCancel on the callback when one is
 * set, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

class CancelClick implements View.OnClickListener {
	final MutableButtonDialog dialog;

	CancelClick(final MutableButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.callback != null) {
			dialog.callback.onCancel();
		}
		dialog.dismiss();
	}
}
