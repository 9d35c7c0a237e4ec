/*
 * Periodic tick during voice recording. It hides the microphone popup once 60 seconds have passed
 * or recording has stopped; otherwise it updates the elapsed-time text and the microphone level
 * view and posts itself again about every 100 ms.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class VoiceRecordTimerTask implements Runnable {

	final SingleChatDetail detail;

	public VoiceRecordTimerTask(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void run() {
		try {
			long now = System.currentTimeMillis();
			long diff = System.currentTimeMillis() - SingleChatDetail.getRecordStartTime(detail);
			if (diff >= 60000L) {
				Toast.makeText(detail, "最多录音60秒", Toast.LENGTH_LONG).show();
				SingleChatDetail.invokeHideMicPopup(detail);
				return;
			}

			if (!SingleChatDetail.isRecordingActive(detail)) {
				SingleChatDetail.invokeHideMicPopup(detail);
				return;
			}
			if (null != SingleChatDetail.getRecorder(detail)) {
				// 500 ms is added before formatting, so 1600 ms elapsed is passed to the formatter
				// as 2100.
				diff += 500;
				String dur = SingleChatDetail.invokeFormatDuration(detail, diff);
				SingleChatDetail.getRecordTimerView(detail).setText(dur);
				SingleChatDetail.getRecordTimerView(detail).invalidate();

				// The amplitude is divided by 27000; for example, 13500 gives 0.5, so the height
				// scale becomes 0.5.
				double ampl = (double) SingleChatDetail.getRecorder(detail)
						.getMaxAmplitude() / 27000f;
				if (ampl > 10) {
					ampl = 10f;
				}
				SingleChatDetail.getMicDrawView(detail).setHeightScale(1 - ampl);

				// The delay is 100 ms minus the time spent in this tick, clamped at 0, which keeps
				// ticks about 100 ms apart.
				long left = 100
						- (System.currentTimeMillis() - now);
				if (left < 0) {
					left = 0;
				}
				SingleChatDetail.getHandler(detail).postDelayed(this, left);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
