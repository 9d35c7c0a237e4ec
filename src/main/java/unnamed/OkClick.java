/*
 * OK button handler: it calls onConfirm on the callback if one is set, then dismisses the dialog.
 */
package unnamed;

import android.view.View;

class OkClick implements View.OnClickListener {
	final MutableButtonDialog dialog;

	OkClick(final MutableButtonDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.callback != null) {
			dialog.callback.onConfirm();
		}
		dialog.dismiss();
	}
}
