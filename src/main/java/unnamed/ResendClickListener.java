/*
 * Handles taps on the play or retry icon of a file message. The file record is looked up by
 * message id. Incoming files are downloaded if they have no local path, and otherwise played.
 * Outgoing files are re-sent after a failed send, and otherwise played. The adapter supplies the
 * screen and the holder supplies the progress view that playback draws into.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

// Handles taps on the play / retry button of a file message
class ResendClickListener implements View.OnClickListener {
    final MessageRecord message;
    final ChatItemHolder holder;
    final ChatMessageAdapter adapter;

    ResendClickListener(ChatMessageAdapter adapter, MessageRecord message, ChatItemHolder holder) {
        this.adapter = adapter;
        this.message = message;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Only file messages (type 2) react; taps on text or SMS rows do nothing.
        if (1 != this.message.type && 2 == this.message.type) {
            // Automatic scrolling is turned off before the action, since the update that follows
            // would otherwise move the list away from the tapped row.
            SingleChatDetail.invokeSetAutoScroll(adapter.chatDetail, false);
            FileRecord fe = ChatDataStore.getFileByMessageId(adapter.chatDetail.getContentResolver(), message.id);

            if (null != fe) {
                if (fe.id <= 0) {
                    Utils.doNothing("SingleChatDetail", "ERROR ------------------------ fe._id <= 0");
                }

                // The tapped row's progress view is registered before playback or download starts,
                // matching the playing-row check in the adapter's bind.
                SingleChatDetail.setPlayingProgressView(adapter.chatDetail, holder.image);
                if (1 == this.message.receivedType) {
                    // An empty path means the file was never downloaded, so the tap starts the
                    // download instead of playback.
                    if (TextUtils.isEmpty(fe.path)) {
                        SingleChatDetail.invokeDownloadMessageFile(adapter.chatDetail, this.message, fe);
                    } else {
                        Utils.doNothing("SingleChatDetail", " ------------------------fe.path is " + fe.path);
                        SingleChatDetail.invokeToggleVoicePlayback(adapter.chatDetail, message.id, fe.path, fe.id, true, false);
                    }
                } else if (2 == this.message.receivedType) {
                    // -1 is the failed-send state. The row is set back to 1 (sending) before
                    // re-sending, so the bubble shows progress instead of the failure icon.
                    if (-1 == this.message.outgoingStatus) {
                        ContentValues cv = new ContentValues();
                        cv.put("outgoing_status", 1);
                        ChatDataStore.updateMessagesById(adapter.chatDetail.getContentResolver(), message.id, cv, null, null);

                        SingleChatDetail.invokeSendFileMessage(adapter.chatDetail, message, fe);
                    } else {
                        SingleChatDetail.invokeToggleVoicePlayback(adapter.chatDetail, message.id, fe.path, fe.id, true, false);
                    }
                }
            }
        }
    }
}
