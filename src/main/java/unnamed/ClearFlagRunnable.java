/*
 * Runnable, posted by UiHelper.refreshAfterCapture, that clears the activity window's fullscreen
 * flag when run and then passes a trace message to Utils.doNothing.
 */
package unnamed;

import android.app.Activity;
import android.view.WindowManager;

final class ClearFlagRunnable implements Runnable {
	final Activity activity;

	ClearFlagRunnable(Activity activity) {
		this.activity = activity;
	}

	public void run() {
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Utils.doNothing("UIHelper", "forceRefreshWhenCaptureFinished.Runnable.run >> running ");
	}

}
