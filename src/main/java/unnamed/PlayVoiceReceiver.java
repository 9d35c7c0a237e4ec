/*
 * Receives play-voice broadcasts for a chat screen. It reads a PlayingVoice extra and hands its
 * message id, path and attachment id to the screen's playback toggle.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.io.Serializable;

public class PlayVoiceReceiver extends BroadcastReceiver {

	final SingleChatDetail detail;

	public PlayVoiceReceiver(SingleChatDetail singleChatDetail) {
		detail = singleChatDetail;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.qihoo360.gaoyaguo.message.onplayvoice".equals(intent.getAction())) {
			// The broadcast is ignored while the mic popup is showing, so a recording in progress
			// is not interrupted.
			if (!SingleChatDetail.getMicPopup(detail).isShowing()) {
				Serializable object = intent
						.getSerializableExtra("com.qihoo360.gaoyaguo.extra.playingvo");

				if (object != null && object instanceof PlayingVoice) {
					PlayingVoice playingVoice = (PlayingVoice) object;
					// Only positive message ids are played. A PlayingVoice with id 0 or below is
					// dropped.
					if (playingVoice.messageId > 0) {
						SingleChatDetail.invokeToggleVoicePlayback(detail, playingVoice.messageId,
								playingVoice.path, playingVoice.attachmentId, false, true);
					}
				}
			}
		}
	}
}
