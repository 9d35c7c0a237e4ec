/*
 * Updates the progress view of a playing voice message. It reads the player position, sets the
 * view's width scale to position divided by duration, and posts the runnable from
 * getPlaybackStopRunnable again after 100 ms. If the duration is not positive, the position passes
 * it, or anything throws, playback stops and the playing message id is reset to -1.
 */
package unnamed;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class VoicePlayProgressTask implements Runnable {

	final SingleChatDetail detail;

	public VoicePlayProgressTask(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void run() {
		try {

			int postion = SingleChatDetail.getVoicePlayer(detail)
					.getCurrentPosition();
			if (SingleChatDetail.getPlaybackDuration(detail) > 0
					&& postion <= SingleChatDetail.getPlaybackDuration(detail)) {
				// For example, 1500 ms into a 6000 ms clip gives a width scale of 0.25.
				double s = (double) postion
						/ SingleChatDetail.getPlaybackDuration(detail);
				if (SingleChatDetail.getPlayingProgressView(detail) != null) {
					SingleChatDetail.getPlayingProgressView(detail).setWidthScale(s);
				}
				SingleChatDetail.getHandler(detail).postDelayed(
						SingleChatDetail.getPlaybackStopRunnable(detail),
						100);
			} else {
				SingleChatDetail.getHandler(detail).removeCallbacks(
						SingleChatDetail.getPlaybackStopRunnable(detail));
				SingleChatDetail.invokeResetPlaybackProgress(detail);
				SingleChatDetail.invokeStopVoice(detail);
				SingleChatDetail.setPlayingMsgId(detail, -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
			SingleChatDetail.invokeStopVoice(detail);
			SingleChatDetail.setPlayingMsgId(detail, -1);
		}
	}
}
