/*
 * Resends messages stored as pending over XMPP. sendPendingMessage starts a SendPendingTask, whose
 * background step calls sendAllPending. That method walks the pending list, sends each message
 * through sendOne and records 1 or -1 in outgoing_status. The sending flag prevents a second run
 * until the task finishes or is cancelled. notifyPendingChanged broadcasts once at least one
 * message has been handled.
 */
package unnamed;

import org.jivesoftware.smack.Chat;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public class PendingMessageHelper {
    private Context context = null;
    private SendPendingTask mSendTask = null;
    private SmackManager mSmackManager = null;
    /**
     * True while a task is running. SendPendingTask clears it in both its result callback and its
     * cancel callback.
     */
    boolean sending = false;

    public PendingMessageHelper(Context context, SmackManager xmppClient) {
        this.context = context;
        this.mSmackManager = xmppClient;
        this.mSendTask = new SendPendingTask(this);
    }

    /**
     * Writes status 1 first, then returns whatever the smack manager reports for the send. It
     * returns false without sending when the buddy is missing, when the type is neither 1 nor 2,
     * or when a type-2 message has no file record.
     */
    private boolean sendOne(MessageRecord record) {
        BuddyRecord buddy = ChatDataStore.getBuddyById(this.context.getContentResolver(), record.senderId);
        if (buddy == null) {
            return false;
        }
        ContentValues cv = new ContentValues();
        cv.put("outgoing_status", Integer.valueOf(1));
        ChatDataStore.updateMessagesById(this.context.getContentResolver(), record.id, cv, null, null);
        Chat session = this.mSmackManager.createChat(buddy.accountName);
        if (1 == record.type) {
            return this.mSmackManager.sendQueuedText(session, record.body, record.msgIdInSendDb, record.sendMode);
        }
        if (2 == record.type) {
            FileRecord file = ChatDataStore.getFileByMessageId(this.context.getContentResolver(), record.id);
            if (file == null) {
                return false;
            }
            // File type 1 is sent as voice and type 2 as image. Any other file type leaves
            // contentType empty.
            String contentType = "";
            if (1 == file.type) {
                contentType = "voice";
            } else if (2 == file.type) {
                contentType = "image";
            }
            String url = null;
            // A non-empty body is taken as the URL of an earlier upload, so the file is not
            // uploaded again.
            if (!TextUtils.isEmpty(record.body)) {
                url = record.body;
            } else {
                String filePath = file.path;
                int duration = AudioUtil.getAudioSeconds(filePath);
                MessageInfo msg = new MessageInfo();
                msg.fromId = AccountPrefs.getInstance(this.context).getAccountInfo().getAccount();
                msg.fromName = AccountPrefs.getInstance(this.context).getAccountInfo().getAvatarUrl();
                msg.toAddress = buddy.accountName;
                msg.body = filePath;
                msg.duration = Integer.toString(duration);
                msg.contentType = file.type;
                // A returned URL is saved into the message body, so a later retry takes the branch
                // above and skips the upload.
                url = new FilePipeClient().upload(msg);
                if (url != null) {
                    ContentValues v = new ContentValues();
                    v.put("body", url);
                    ChatDataStore.updateMessagesById(this.context.getContentResolver(), record.id, v, null, null);
                } else {
                    url = null;
                }
            }
            return this.mSmackManager.sendMessageWithAttachment(session, url, contentType, record.msgIdInSendDb, 2);
        } else {
            return false;
        }
    }

    /**
     * Returns the number of messages processed, not the number sent. Every message gets status 1
     * or -1, overwriting the 1 that sendOne wrote, and counts toward the total. Messages with
     * chatType 1 are never sent and always end at -1. A null or empty list returns 0 and writes
     * nothing.
     */
    final int sendAllPending() {
        int num = 0;
        ArrayList<MessageRecord> listMsg = ChatDataStore.queryPendingFileMessages(this.context.getContentResolver());
        if (listMsg == null || listMsg.size() <= 0) {
            return 0;
        }
        for (int i = 0; i < listMsg.size(); i++) {
            MessageRecord pendingMsg = (MessageRecord) listMsg.get(i);
            boolean status = false;
            if (pendingMsg.chatType != 1) {
                status = sendOne(pendingMsg);
            }
            ContentValues cv = new ContentValues();
            String tmpStatus = "";
            if (true == status) {
                tmpStatus = "1";
            } else {
                tmpStatus = "-1";
            }
            cv.put("outgoing_status", Integer.valueOf(tmpStatus));
            ChatDataStore.updateMessagesById(this.context.getContentResolver(), pendingMsg.id, cv, null, null);
            num++;
        }
        return num;
    }

    final void notifyPendingChanged() {
        Intent intent = new Intent("com.qihoo360.gaoyaguo.message.pendingchange");
        this.context.sendBroadcast(intent);
    }

    /**
     * Does nothing while sending is true. The old task is cancelled and replaced because an
     * AsyncTask instance can be executed only once.
     */
    public void sendPendingMessage() {
        if (!this.sending) {
            this.sending = true;
            this.mSendTask.cancel(true);
            this.mSendTask = null;
            this.mSendTask = new SendPendingTask(this);
            this.mSendTask.execute(new Integer[]{Integer.valueOf(1)});
            Utils.doNothing("PendingMessageHelper", "PendingMessageHelper ------- sendPendingMessage !");
        }
    }
}
