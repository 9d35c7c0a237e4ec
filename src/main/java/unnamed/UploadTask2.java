/*
 * Uploads a voice or image file for an outgoing message in the background, then offers the user an
 * SMS follow-up based on the result. upload stores its request and message in fields, which
 * showResultDialog and OfflineSmsCallback read later, so the dialog step depends on the background
 * step having run. The result is three-valued. It is the service send result when there is a buddy
 * entry, false when there is none, and null when the upload failed, in which case the message is
 * marked -1 and no dialog appears.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.view.WindowManager;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask2 extends AsyncTask {
    final SingleChatDetail detail;
    Context context = null;
    MessageInfo request = null;
    MessageRecord message = null;
    private FilePipeClient uploader = null;

    public UploadTask2(SingleChatDetail detail, Context ctx) {
        super();
        this.detail = detail;
        context = ctx;
        if (null == uploader) {
            uploader = new FilePipeClient();
        }
    }

    // Actual upload method, run in the task thread
    protected Boolean upload(Object... params) {
        // Expects a MessageInfo then a MessageRecord; both are kept for the UI-thread callbacks.
        request = (MessageInfo) params[0];
        message = (MessageRecord) params[1];

        String print = "httpentry.fileName -------------------------------" + request.body;
        Utils.doNothing("SingleChatDetail", print);

        Boolean result = null;
        // Without a buddy entry, the recipient's number and media type travel in the request's
        // remark field as JSON, DES-encrypted and then Base64-encoded.
        if (null == detail.getBuddyEntry(detail)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("to_mobile", detail.getPhoneNumber(detail));
                if (2 == request.contentType) {
                    jsonObject.put("type", "image");
                } else if (1 == request.contentType) {
                    jsonObject.put("type", "voice");
                }
            } catch (JSONException e3) {
                e3.printStackTrace();
            }
            String json = jsonObject.toString();
            Utils.doNothing("SingleChatDetail", "jsonstr ---------------------- " + json);
            // getBytes with no argument uses the platform default charset.
            byte[] content = json.getBytes();
            content = DesCipher.desEncrypt(content);

            byte[] bs = Base64.encodeBase64(content);
            String string = new String(bs);
            request.remark = string;
        }

        String url = uploader.upload(request, false);
        Utils.doNothing("SingleChatDetail", "url after uploadFile-------------------------------" + url);
        if (null != url) {
            if (null != detail.getBuddyEntry(detail)) {
                result = SingleChatDetail.invokeSendMessageViaService(detail, url, message);
            } else {
                // With no buddy entry the upload alone does not deliver the message, so the result
                // is false, which drives the install-notice branch below.
                result = false;
            }
        } else {
            ContentValues cv = new ContentValues();
            cv.put("outgoing_status", -1);
            // Only a failed upload marks the message -1; result stays null, so showResultDialog
            // returns without a dialog.
            ChatDataStore.updateMessagesById(detail.getContentResolver(), message.id, cv, null, null);
        }

        return result;
    }

    protected void showResultDialog(Boolean result) {
        if (null == result) {
            return;
        }

        // No dialog while the pending-voice flag is set, which both OfflineSmsCallback buttons
        // set, or while the contact is online.
        if (!detail.isPendingVoice(detail) && !SingleChatDetail.isBuddyOnline(detail)) {
            if (result) {
                // A successful send to an offline buddy in message mode 1 offers an SMS reminder
                // to check the message.
                if (null != detail.getBuddyEntry(detail) && 1 == SingleChatDetail.getMessageMode(detail)) {
                    DialogCallback smsCallback = new OfflineSmsCallback(this);
                    String info = "对方当前处于离线状态，可能无法及时收到您的"
                            + (request.contentType == 1 ? "语音" : "图片") + "消息，是否发送短信提醒对方接收？";
                    MutableButtonDialog d = new MutableButtonDialog(detail, 0,
                            null, info, null, null, smsCallback);

                    try {
                        // Showing can fail with BadTokenException when the screen's window is gone
                        // before the background step ends; the exception is logged instead of
                        // crashing.
                        d.show();
                    } catch (WindowManager.BadTokenException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            } else {
                // A false result for a contact with no buddy entry in message mode 3 offers an SMS
                // asking them to install the app.
                if (null == detail.getBuddyEntry(detail) && 3 == SingleChatDetail.getMessageMode(detail)) {
                    DialogCallback snCallback = new SendShareNotice(this);
                    String info = "对方还未安装口信，无法立刻收到您的"
                            + (request.contentType == 1 ? "语音消息" : "图片")
                            + "，是否发送短信提醒对方安装口信并"
                            + (request.contentType == 1 ? "收听" : "查看") + "？";
                    MutableButtonDialog d = new MutableButtonDialog(detail, 0,
                            null, info, null, null, snCallback);

                    try {
                        d.show();
                    } catch (WindowManager.BadTokenException e2) {
                        e2.printStackTrace();
                    } catch (Exception e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] o) {
        return upload((Object[]) o);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling the task also cancels the network transfer in progress.
        if (uploader != null) {
            uploader.cancel();
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        showResultDialog((Boolean) o);
    }

}
