/*
 * Starts a voice recording for a chat screen. onPreExecute shows a progress dialog and takes the
 * wake lock, and doInBackground prepares the recorder for the given file path. On success,
 * onPostExecute gives feedback, shows the mic popup, posts the record timeout and starts the
 * recorder. On failure or cancel, the recorder is stopped.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.Gravity;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class RecordStartTask extends AsyncTask<Object, Object, Boolean> {

	final SingleChatDetail detail;
	private Context context = null;
	private ProgressDialogHelper progress = null;

	public RecordStartTask(SingleChatDetail detail, Context c, String title, String msg) {
		this.detail = detail;
		context = c;
		progress = new ProgressDialogHelper(c, this, title, msg);
	}

	/**
	 * Only the first string is used, as the output file name. The chat screen decides whether
	 * preparing the recorder succeeded.
	 */
	protected Boolean prepareRecord(String... path) {
		String filename = path[0];
		return SingleChatDetail.invokeStartRecording(detail, filename);	
	}

	protected void onRecordFinished(Boolean result) {
		progress.dismiss();
		
		// The mic view is reset first. Then, if a recorder exists, there is feedback, the popup,
		// the timeout and the start, in that order.
		if (result) {
			SingleChatDetail.invokeResetMicView(detail);
			
			if (SingleChatDetail.getRecorder(detail) != null) {
				// Depending on this check the user gets either a short vibration or the ready
				// sound. The Vibrator is created lazily the first time it is needed.
				if (BlacklistChecker.isBlacklisted()) {
					if (SingleChatDetail.getVibrator(detail) == null) {
						SingleChatDetail.setVibrator(detail, (Vibrator)detail.getApplication()
								.getSystemService(Context.VIBRATOR_SERVICE));
					}
					
					// Waits 100 ms, vibrates for 40 ms and, with repeat index -1, does not repeat.
					long[] pattern = {100, 40};
					SingleChatDetail.getVibrator(detail).vibrate(pattern, -1);
				} else {
					SingleChatDetail.getSoundReadyPlayer(detail).start();
				}
				
				if (! SingleChatDetail.getMicPopup(detail).isShowing()) {
					SingleChatDetail.getMicPopup(detail).showAtLocation(SingleChatDetail.getSendVoiceLayout(detail),
							Gravity.CENTER, 0, 0);
				}			

				// The timeout runnable is posted before the recorder starts, so it is already
				// queued when recording begins.
				SingleChatDetail.getHandler(detail).post(SingleChatDetail.getRecordTimeoutRunnable(detail));
				
				// Starting the recorder and setting state 2 happen under the record lock, so other
				// code that takes the same lock always sees both together.
				synchronized (SingleChatDetail.getRecordLock(detail)) {
					SingleChatDetail.getRecorder(detail).start();
					SingleChatDetail.setRecordState(detail, 2);
				}
				
				// The start time is taken after the recorder starts and is used as the base for
				// the recording length.
				SingleChatDetail.setRecordStartTime(detail, System.currentTimeMillis());
			}
		} else {
			SingleChatDetail.invokeStopRecorder(detail);
		}
	}

	@Override
	protected Boolean doInBackground(Object... params) {
		// The Object arguments are copied into a String[]. A non-String argument makes the copy
		// throw ArrayStoreException.
		return prepareRecord(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		progress.dismiss();
		
		// A cancelled start also stops the recorder, just like a failed one.
		SingleChatDetail.invokeStopRecorder(detail);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onRecordFinished(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress.show();
		
		// The wake lock is taken on the UI thread before the background preparation runs.
		SingleChatDetail.invokeAcquireWakeLock(detail);
	}
}
