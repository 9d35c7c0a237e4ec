/*
 * Binds each row of a message cursor to a chat bubble for one conversation, inflating a single row
 * layout in newView and reusing it for every kind of message in bindView. The row's direction (1
 * incoming, 2 outgoing), message type (1 text, 2 file, 3 SMS) and, for files, the file record's
 * type (1 voice, 2 image) pick which sub-layouts are shown. Labels come from getStatusText, and
 * showStatus fills the date line. Because CursorAdapter recycles row views, every branch resets
 * the visibility, text and images it does not use. Each bind attaches a fresh ResendClickListener
 * to the status icon, which reads chatDetail back from this adapter.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;
import com.qihoo360.kouxin.ui.view.DrawImageView;

import java.io.File;

public class ChatMessageAdapter extends CursorAdapter {

    /**
     * Package-private so ResendClickListener can reach the screen, its content resolver and its
     * static helpers through the adapter.
     */
    final SingleChatDetail chatDetail;
    private final LayoutInflater inflater;

    /**
     * Left margins for the voice play/stop icon, one for incoming and one for outgoing voice
     * bubbles; both stay 0 until the constructor reads them from dimension resources.
     */
    private int leftMarginPx = 0;
    private int rightMarginPx = 0;

    public ChatMessageAdapter(SingleChatDetail chatDetail, Context context, Cursor cursor) {
        super(context, cursor);
        this.chatDetail = chatDetail;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read once here, so every bind reuses the pixel values instead of querying resources per
        // row.
        leftMarginPx = chatDetail.getResources().getDimensionPixelSize(R.dimen.single_chat_leftitem_marginleft);
        rightMarginPx = chatDetail.getResources().getDimensionPixelSize(R.dimen.single_chat_rightitem_marginleft);
    }

    // Label for the transfer state; the first argument is the direction (1 incoming, 2 outgoing)
    private String getStatusText(int messageType, int status) {
        // Outgoing labels: -1 failed (tap the bubble to resend), 0 waiting, 1 sending, 2 sent, 3
        // delivered. For example getStatusText(2, 3) returns the delivered label.
        if (2 == messageType) {
            if (-1 == status) {
                return "发送失败" + " " + "点击气泡重发";
            } else if (0 == status) {
                return "待发...";
            } else if (1 == status) {
                return "发送中...";
            } else if (2 == status) {
                return "已发出";
            } else if (3 == status) {
                return "已送达";
            }
        } else if (1 == messageType) {
            // Incoming labels have no status 3: -1 download failed (tap to retry), 0 not
            // downloaded, 1 downloading, 2 downloaded.
            if (-1 == status) {
                return "下载失败，点击气泡重下";
            } else if (0 == status) {
                return "未下载";
            } else if (1 == status) {
                return "下载中...";
            } else if (2 == status) {
                return "已下载";
            }
        }
        // Any other direction or status, such as getStatusText(1, 3), gives an empty label.
        return "";
    }

    // Shows the time label matching the message type (1 app message, 2 file, 3 SMS) and file type (1 voice, 2 image)
    private void showStatus(ChatItemHolder holder, String text, int messageType, int status, int fileType) {
        // Text rows get a suffix and a blue colour, SMS rows a different suffix and grey; exactly
        // one of the three date views stays visible.
        if (1 == messageType) {
            text += " " + "口信";
            holder.nameText.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);

            holder.nameText.setText(text);
            holder.nameText.setTextColor(0xFF2BA4C9);
        } else if (2 == messageType) {
            // File rows put the date in the image date view for images and in the voice date view
            // for voice; any other fileType leaves all three views as they were.
            if (2 == fileType) {
                holder.nameText.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.VISIBLE);
                holder.timeText.setVisibility(View.GONE);

                holder.messageText.setText(text);
                holder.messageText.setTextColor(0xFF2BA4C9);
            } else if (1 == fileType) {
                holder.nameText.setVisibility(View.GONE);
                holder.messageText.setVisibility(View.GONE);
                holder.timeText.setVisibility(View.VISIBLE);

                holder.timeText.setText(text);
                holder.timeText.setTextColor(0xFF2BA4C9);
            }
        } else if (3 == messageType) {
            text += " " + "短信";
            holder.nameText.setVisibility(View.VISIBLE);
            holder.messageText.setVisibility(View.GONE);
            holder.timeText.setVisibility(View.GONE);

            holder.nameText.setText(text);
            holder.nameText.setTextColor(0xFF95A5B1);
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was stored as the view's tag in newView, so no findViewById calls happen per
        // bind.
        ChatItemHolder holder = (ChatItemHolder) view.getTag();
        Utils.doNothing("SingleChatDetail", "bindView ----------------------- view" + view.getClass());

        // Parses the row the cursor currently points at; the cursor is positioned by CursorAdapter
        // before bindView is called.
        final MessageRecord message = ChatDataStore.readMessage(cursor);
        Utils.doNothing("bindview", "msg type: " + message.type);

        // Hidden by default; only the branches that use the text bubble make it visible again.
        holder.durationText.setVisibility(View.GONE);

        String msgShowTime = Utils.formatDateTime(message.time);
        // Incoming rows align left and report state in fileName, so fileSize is hidden. Both
        // labels are blanked first so a recycled view never shows the previous row's status.
        if (1 == message.receivedType) {
            holder.fileSize.setText("");
            holder.fileName.setText("");
            holder.fileSize.setVisibility(View.GONE);
            holder.fileName.setVisibility(View.VISIBLE);
            holder.contentLayout.setGravity(Gravity.LEFT);

            // Plain text uses the left text bubble. The file views and thumbnail are cleared so an
            // image from a recycled row does not remain.
            if (1 == message.type) {
                holder.rootLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                holder.fileIcon.setImageDrawable(null);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_left);
                holder.durationText.setText(Utils.applyEmotions(chatDetail, message.body, 0, message.body.length()));
                // Passes the direction as the status argument and -1 as fileType, which showStatus
                // only reads for file rows.
                showStatus(holder, msgShowTime, message.type, message.receivedType, -1);
            } else if (2 == message.type) {
                // Looked up per bind; when no file row exists, none of the file-specific views or
                // date labels are updated.
                FileRecord fe = ChatDataStore.getFileByMessageId(chatDetail.getContentResolver(), message.id);
                if (fe != null) {
                    holder.voiceLayout.setVisibility(View.GONE);
                    if (1 == fe.type) {
                        // Shows the download label, for example "not downloaded" when
                        // outgoingStatus is 0.
                        holder.fileName.setText(getStatusText(message.receivedType, message.outgoingStatus));
                        holder.fileLayout.setVisibility(View.GONE);
                        holder.fileIcon.setImageDrawable(null);

                        holder.rootLayout.setVisibility(View.VISIBLE);
                        holder.rootLayout.setBackgroundResource(R.drawable.voice_chat_bg_left);

                        holder.statusText.setText("");
                        // Draws the left-hand voice background into the progress view without the
                        // clip flag; the playback state below decides whether it clips.
                        holder.image.setBitmap(SingleChatDetail.getLeftVoiceBackground(chatDetail), false);

                        // A new params object each bind, so the margin cannot carry over from an
                        // outgoing row that used rightMarginPx.
                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageLayoutParams.leftMargin = leftMarginPx;
                        holder.statusIcon.setLayoutParams(imageLayoutParams);

                        // Icon by download state: 1 shows the download button, -1 the error button
                        // plus the failed background, anything else the play button.
                        if (1 == message.outgoingStatus) {
                            holder.statusIcon.setImageResource(R.drawable.download_btn);
                        } else if (-1 == message.outgoingStatus) {
                            holder.statusIcon.setImageResource(R.drawable.err_button);
                            holder.rootLayout.setBackgroundResource(R.drawable.voice_chat_bg_left_fail_with_states);
                        } else {
                            holder.statusIcon.setImageResource(R.drawable.play_button);
                        }

                        // Only once a local path exists: the duration text comes from
                        // additionalInfo, and unless the download failed, message.status 0 or 1
                        // replaces the icon with play or stop.
                        if (!TextUtils.isEmpty(fe.path)) {
                            holder.statusText.setText(fe.additionalInfo);
                            if (-1 != message.outgoingStatus) {
                                if (message.status == 0) {
                                    holder.statusIcon.setImageResource(R.drawable.play_button);
                                } else if (1 == message.status) {
                                    holder.statusIcon.setImageResource(R.drawable.stop_button);
                                }
                            }
                        }

                        // The row of the message being played hands its progress view to the
                        // screen so playback can draw into it. Other rows reset width scale to 0
                        // and disable clipping, so a recycled view does not show stale progress.
                        if (SingleChatDetail.getPlayingMsgId(chatDetail) == message.id) {
                            holder.image.clipEnabled = true;
                            SingleChatDetail.setPlayingProgressView(chatDetail, holder.image);
                        } else {
                            holder.image.setWidthScale(0.0);
                            holder.image.clipEnabled = false;
                        }
                    } else if (2 == fe.type) {
                        holder.rootLayout.setVisibility(View.GONE);
                        holder.fileLayout.setVisibility(View.VISIBLE);
                        holder.fileLayout.setBackgroundResource(R.drawable.chat_bg_left);
                        // Status 0 shows a tap-to-download prompt instead of the "not downloaded"
                        // label; other statuses use getStatusText.
                        if (0 == message.outgoingStatus) {
                            holder.fileName.setText("点击下载");
                        } else {
                            holder.fileName.setText(getStatusText(message.receivedType, message.outgoingStatus));
                        }
                        if (!TextUtils.isEmpty(fe.path)) {
                            // The thumbnail loader gets the row's cursor position along with the
                            // target view and path.
                            SingleChatDetail.invokeLoadThumb(chatDetail, holder.fileIcon, fe.path, cursor.getPosition());
                        } else {
                            // With no local file yet, a placeholder is shown and a download is
                            // queued with a URL rebuilt from the message body.
                            SingleChatDetail.invokeLoadThumb(chatDetail, holder.fileIcon, "default_thumb", cursor.getPosition());
                            SingleChatDetail.invokeQueuePendingDownload(chatDetail, SingleChatDetail.invokeRebuildThumbUrl(chatDetail, message.body), fe);
                        }
                        if (TextUtils.isEmpty(fe.additionalInfo)) {
                        }
                    }

                    // fe.type steers showStatus to the voice or image date view.
                    showStatus(holder, msgShowTime, message.type, message.receivedType, fe.type);

                }
            } else if (3 == message.type) {
                holder.rootLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                holder.fileIcon.setImageDrawable(null);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_left);
                holder.durationText.setText(Utils.applyEmotions(chatDetail, message.body, 0, message.body.length()));
                showStatus(holder, msgShowTime, message.type, message.receivedType, -1);
            }
        } else if (2 == message.receivedType) {
            // Outgoing rows mirror the incoming layout: right-aligned, with state shown in
            // fileSize while fileName is hidden.
            holder.fileSize.setText("");
            holder.fileName.setText("");
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileName.setVisibility(View.GONE);
            holder.contentLayout.setGravity(Gravity.RIGHT);

            if (1 == message.type) {
                // For example, outgoingStatus 2 shows the sent label and -1 the failure label,
                // which also switches to the red-style background below.
                holder.fileSize.setText(getStatusText(message.receivedType, message.outgoingStatus));
                holder.rootLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                holder.fileIcon.setImageDrawable(null);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                if (-1 == message.outgoingStatus) {
                    holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_right_fail);
                } else {
                    holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_right);
                }

                holder.durationText.setText(Utils.applyEmotions(chatDetail, message.body, 0, message.body.length()));
                showStatus(holder, msgShowTime, message.type, message.receivedType, -1);
            } else if (2 == message.type) {
                holder.voiceLayout.setVisibility(View.GONE);
                // Set before the file lookup; the no-file branch at the end blanks it again.
                holder.fileSize.setText(getStatusText(message.receivedType, message.outgoingStatus));

                FileRecord fe = ChatDataStore.getFileByMessageId(chatDetail.getContentResolver(), message.id);
                if (fe != null) {
                    if (1 == fe.type) {
                        holder.fileLayout.setVisibility(View.GONE);
                        holder.fileIcon.setImageDrawable(null);
                        holder.rootLayout.setVisibility(View.VISIBLE);
                        holder.rootLayout.setBackgroundResource(R.drawable.voice_chat_bg_right);
                        holder.image.setBitmap(SingleChatDetail.getRightVoiceBackground(chatDetail), false);

                        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Outgoing voice icons use the right-item margin so the icon sits at the
                        // correct offset inside the right-hand bubble.
                        imageLayoutParams.leftMargin = rightMarginPx;
                        holder.statusIcon.setLayoutParams(imageLayoutParams);

                        // Play is the default; the icon only changes below when the recorded file
                        // has a local path.
                        holder.statusIcon.setImageResource(R.drawable.play_button);

                        holder.statusText.setText("");
                        if (!TextUtils.isEmpty(fe.path)) {
                            holder.statusText.setText(fe.additionalInfo);

                            // A failed send shows the error icon and failure background, which
                            // ResendClickListener treats as a tap-to-resend state.
                            if (-1 == message.outgoingStatus) {
                                holder.statusIcon.setImageResource(R.drawable.err_button);
                                holder.rootLayout.setBackgroundResource(R.drawable.voice_chat_bg_right_fail_with_states);
                            } else {
                                if (message.status == 0) {
                                    holder.statusIcon.setImageResource(R.drawable.play_button);
                                } else if (1 == message.status) {
                                    holder.statusIcon.setImageResource(R.drawable.stop_button);
                                }
                            }
                        }

                        if (SingleChatDetail.getPlayingMsgId(chatDetail) == message.id) {
                            holder.image.clipEnabled = true;
                            SingleChatDetail.setPlayingProgressView(chatDetail, holder.image);
                        } else {
                            holder.image.setWidthScale(0.0);
                            holder.image.clipEnabled = false;
                        }
                    } else if (2 == fe.type) {
                        holder.rootLayout.setVisibility(View.GONE);
                        holder.fileLayout.setVisibility(View.VISIBLE);
                        holder.fileLayout.setBackgroundResource(R.drawable.chat_bg_right);
                        if (!TextUtils.isEmpty(fe.path)) {
                            // A path recorded in the database may point to a file removed from
                            // storage; the placeholder is then shown instead of loading a missing
                            // file.
                            if (!new File(fe.path).exists()) {
                                SingleChatDetail.invokeLoadThumb(chatDetail, holder.fileIcon, "default_thumb", cursor.getPosition());
                            } else {
                                SingleChatDetail.invokeLoadThumb(chatDetail, holder.fileIcon, fe.path, cursor.getPosition());
                            }
                        } else {
                            SingleChatDetail.invokeLoadThumb(chatDetail, holder.fileIcon, "default_thumb", cursor.getPosition());
                        }
                    }

                    showStatus(holder, msgShowTime, message.type, message.receivedType, fe.type);
                } else {
                    // With no file record, the row falls back to the text bubble showing a "file
                    // damaged" marker, with no status label.
                    holder.fileSize.setText("");
                    holder.rootLayout.setVisibility(View.GONE);
                    holder.fileLayout.setVisibility(View.GONE);
                    holder.fileIcon.setImageDrawable(null);
                    holder.voiceLayout.setVisibility(View.VISIBLE);
                    holder.durationText.setVisibility(View.VISIBLE);
                    holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_right);

                    holder.durationText.setText("[文件损坏]");
                }
            } else if (3 == message.type) {
                holder.rootLayout.setVisibility(View.GONE);
                holder.fileLayout.setVisibility(View.GONE);
                holder.fileIcon.setImageDrawable(null);
                holder.voiceLayout.setVisibility(View.VISIBLE);
                holder.durationText.setVisibility(View.VISIBLE);
                holder.voiceLayout.setBackgroundResource(R.drawable.chat_bg_right);
                holder.durationText.setText(Utils.applyEmotions(chatDetail, message.body, 0, message.body.length()));
                showStatus(holder, msgShowTime, message.type, message.receivedType, -1);
            }
        }

        // Replaced on every bind, so a recycled view's icon always acts on the message and holder
        // of its current row.
        holder.statusIcon.setOnClickListener(new ResendClickListener(this, message, holder));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned view itself; the parent is
        // passed only so layout params resolve.
        final View chatItemView = inflater.inflate(R.layout.single_dialog_detail_item, parent, false);

        // Holds every sub-view bindView toggles, looked up once per inflated view.
        ChatItemHolder holder = new ChatItemHolder(chatDetail);
        holder.contentLayout = (LinearLayout) chatItemView.findViewById(R.id.sdd_ll_aline);
        holder.voiceLayout = (LinearLayout) chatItemView.findViewById(R.id.sdd_text_content);
        holder.durationText = (TextView) chatItemView.findViewById(R.id.sdd_content);
        holder.rootLayout = (FrameLayout) chatItemView.findViewById(R.id.sdd_voice_content);
        holder.avatar = (ImageView) chatItemView.findViewById(R.id.sdd_voice_BG);
        holder.statusText = (TextView) chatItemView.findViewById(R.id.sdd_voice_time);
        holder.statusIcon = (ImageView) chatItemView.findViewById(R.id.sdd_voice_playOrStop_button);
        holder.image = (DrawImageView) chatItemView.findViewById(R.id.sdd_voice_progressBG);
        holder.fileLayout = (LinearLayout) chatItemView.findViewById(R.id.sdd_ll_image_content);
        holder.fileIcon = (ImageView) chatItemView.findViewById(R.id.sdd_iv_image_content);
        holder.fileName = (TextView) chatItemView.findViewById(R.id.sdd_sendstate_right);
        holder.fileSize = (TextView) chatItemView.findViewById(R.id.sdd_sendstate_left);

        holder.timeText = (TextView) chatItemView.findViewById(R.id.sdd_date_voice);
        holder.nameText = (TextView) chatItemView.findViewById(R.id.sdd_date_text);
        holder.messageText = (TextView) chatItemView.findViewById(R.id.sdd_date_image);

        // bindView reads this tag back, so every view it receives must come from this method.
        chatItemView.setTag(holder);
        return chatItemView;
    }

}
