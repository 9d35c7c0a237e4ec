/*
 * Touch handler for the hold-to-talk button. Pressing down increments a counter, marks recording
 * active and starts recording, unless the connection is turned off, in which case a warning is
 * shown instead. Lifting cancels the record task, hides the microphone popup, removes the timeout
 * callback, sends the voice message if the record state is 2, and releases the wake lock.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class VoiceTouchListener implements View.OnTouchListener {

	final SingleChatDetail detail;

	public VoiceTouchListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Utils.doNothing("SingleChatDetail", "onTouchListener "
				+ "------------------ " + event.getAction());

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			StatReporter.increaseStatCounter(10003);
			// Recording is marked active even when the warning path follows.
			SingleChatDetail.setRecordingActive(detail, true);
			final boolean modeOn = AppEnv
					.isConnectionTurnedOff(detail);
			if (modeOn) {	// refuse to send voice message in connection-off mode
				AppEnv.showConnectionOffWarning(detail,
						new VoiceTouchCallback(this));
				break;
			}
			SingleChatDetail.invokeStartVoiceRecord(detail);
			break;
		case MotionEvent.ACTION_UP:
			SingleChatDetail.setRecordingActive(detail, false);
			if (null != SingleChatDetail.getRecordTask(detail)) {
				SingleChatDetail.getRecordTask(detail).cancel(true);
			}
			if (SingleChatDetail.getMicPopup(detail).isShowing()) {
				SingleChatDetail.getMicPopup(detail).dismiss();
			}
			SingleChatDetail.getHandler(detail).removeCallbacks(
					SingleChatDetail.getRecordTimeoutRunnable(detail));
			if (SingleChatDetail.getRecordState(detail) == 2) {
				SingleChatDetail.invokeSendRecordedVoice(detail);
			}
			SingleChatDetail.invokeReleaseWakeLock(detail);
			break;
		default:
			break;
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}
}
