/*
 * After a confirmation dialog about a message closes, acts only if the user confirmed, and cleans
 * up by message type. Type 2 stops playback if that message is the one playing; type 3 removes the
 * matching system SMS.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class MessageActionDismissListener implements
		DialogInterface.OnDismissListener {

	final MessageRecord action;
	final SingleChatDetail detail;

	public MessageActionDismissListener(SingleChatDetail detail,
			MessageRecord action) {
		this.detail = detail;
		this.action = action;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		boolean del = ((ConfirmDialog) dialog).confirmed;
		if (!del) {
			return;
		}

		if (2 == action.type) {
			// The pending callback is removed before stopping, so it does not run later against
			// the stopped playback.
			if (action.id == SingleChatDetail.getPlayingMsgId(detail)) {
				SingleChatDetail.getHandler(detail).removeCallbacks(
						SingleChatDetail.getPlaybackStopRunnable(detail));
				SingleChatDetail.invokeStopVoice(detail);
			}
		} else if (3 == action.type) {
			ContactUtils.removeSystemSms(detail, action.senderId);
		}
	}

}
