/*
 * Wraps an indeterminate, cancelable ProgressDialog tied to one AsyncTask, where the back key
 * cancels that task through DialogCancelKeyListener. Callers show the dialog, may switch to a
 * horizontal bar with setHorizontal and setMax, and dismiss it once, after which the dialog
 * reference is null.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

public class ProgressDialogHelper {
	/**
	 * Package-private so DialogCancelKeyListener can read it; if null, back only closes the
	 * dialog.
	 */
	AsyncTask task = null;
	private ProgressDialog dialog;

	public ProgressDialogHelper(Context bindingContext, AsyncTask task,String title, String text) {
		super();
		dialog = new ProgressDialog(bindingContext);
		this.task = task;
		// A null text becomes empty, so setMessage always gets a string.
		if (text == null)
			text = "";
		if(!TextUtils.isEmpty(title))
			dialog.setTitle(title);
		dialog.setMessage(text);
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		dialog.setOnKeyListener(new DialogCancelKeyListener(this));
	}

	public void show() {
		Context context = dialog.getContext();
		if (context != null && !dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void setProgress(int i)
	{
		dialog.setProgress(i);
	}
	
	public void setCancelable(boolean blCancel)
	{
		dialog.setCancelable(blCancel);
	}
	
	public void setHorizontal()
	{
		dialog.setIndeterminate(false);
		// Style 1 is ProgressDialog.STYLE_HORIZONTAL, which shows progress against setMax.
		dialog.setProgressStyle(1);
	}
	
	public void setMax(int maxLen)
	{	
		dialog.setMax(maxLen);
	}

	public void dismiss() {
		try {
			if (dialog != null) {
				if (dialog.isShowing())
					dialog.dismiss();
			}
			// Other methods use the dialog without a null check, so dismiss must be the last call.
			dialog = null;
		} catch (Exception e) {

		}
	}
}
