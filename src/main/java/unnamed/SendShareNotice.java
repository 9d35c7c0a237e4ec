/*
 * Callback for the dialog that asks whether to text a recipient about a sent media message. On
 * confirm, it sends and stores an SMS that describes the content as an image or a voice message.
 * Both choices then set the message's outgoing_status to 2.
 */
package unnamed;

import android.content.ContentValues;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

class SendShareNotice extends DialogCallback {

	final UploadTask2 pending;

	SendShareNotice(UploadTask2 uploadTask2) {
		pending = uploadTask2;
	}

	@Override
	public void onConfirm() {
		AccountPrefs.getInstance(this.pending.context).getAccountInfo()
				.getRemark();

		String token = "";
		// contentType 2 adds the image wording and 1 adds the voice wording. Any other type leaves
		// the token empty, so the text names no content kind.
		if (pending.request.contentType == 2) {
			token = "一张图片，快下载口信看看吧。";
		} else if (pending.request.contentType == 1) {
			token = "一条语音信息，快下载口信听听吧。";
		}

		String msg = "我刚刚用口信给你发了" + token + "下载地址 www.messenger.example "
				+ "，如果你已安装，请忽略本信息。[Acme]口信";
		Utils.sendTextSms(pending.detail,
				SingleChatDetail.getPhoneNumber(pending.detail), msg);
		// The sent text is also written into the SMS store for the same number. Its last two
		// arguments are 2 and 1.
		Utils.insertSms(pending.detail,
				SingleChatDetail.getPhoneNumber(pending.detail),
				System.currentTimeMillis(), msg, 2, 1);

		// Confirm and cancel both end with the same status update, so the message leaves its
		// pending state whichever the user picks.
		ContentValues values = new ContentValues(1);
		values.put("outgoing_status", 2);

		ChatDataStore.updateMessagesById(
				pending.detail.getContentResolver(), pending.message.id, values,
				null, null);
	}

	@Override
	public void onCancel() {
		ContentValues values = new ContentValues(1);
		values.put("outgoing_status", 2);

		ChatDataStore.updateMessagesById(
				pending.detail.getContentResolver(), pending.message.id, values,
				null, null);
	}
}
