/*
 * Handler on the given looper that mirrors the newest SMS into the chat store. what=1, posted by
 * SmsObserver, reads only the row with the highest _id. If that id is above the last synced id,
 * the row is stored as a chat message, marked read where needed, broadcast and possibly notified.
 * what=2, posted by ThreadObserver, only lowers the last synced id to the newest row's id when
 * that id is not above it. The last synced id lives in BgService and is read and written through
 * getLastSyncTime and setLastSyncTime.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Telephony;
import android.text.TextUtils;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class SmsHandler extends Handler {
    final BgService service;

    public SmsHandler(BgService bgService, Looper looper) {
        super(looper);
        this.service = bgService;
    }

    @Override
    public void handleMessage(Message msg) {
        Cursor cursor = null;
        if (1 == msg.what) {
            try {
                // The sort clause ends in limit 1, so the cursor holds at most the SMS with the
                // highest _id. Columns are read by position, so the indexes depend on the order of
                // smsColumns.
                cursor = this.service.getContentResolver().query(Telephony.Sms.CONTENT_URI, this.service.smsColumns, null, null, "_id desc limit 1");
                Utils.doNothing("BgService", "handleMessage ----------- cursor.getCount:" + cursor.getCount());
                if (cursor != null) {
                    int n = cursor.getCount();
                    // An empty SMS table resets the last synced id to -1, so the next SMS,
                    // whatever its id, counts as new.
                    if (n == 0) {
                        BgService.setLastSyncTime(this.service, -1L);
                    } else if (n > 0) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(5);
                            long id = cursor.getLong(0);
                            String address = cursor.getString(1);
                            String body = cursor.getString(2);
                            long date = cursor.getLong(3);
                            int read = cursor.getInt(4);
                            int status = cursor.getInt(6);
                            Utils.doNothing("BgService", "handleMessage ---------------- step1 _id:" + id + " last_id:" + BgService.getLastSyncTime(this.service) + " address:" + address + " date:" + date + " read:" + read + " type:" + type + " body:" + body + " status:" + status);
                            // A row at or below the last synced id was already handled, and the
                            // stored id is pulled down to it. Example: last id 50 and newest row
                            // 48 gives a stored id of 48, so a later row 49 is treated as new.
                            if (id <= BgService.getLastSyncTime(this.service)) {
                                BgService.setLastSyncTime(this.service, id);
                            } else {
                                // Rows whose read value is 3 are written back as read 1 and seen
                                // 1. If that update throws, it is retried with read alone.
                                if (3 == read) {
                                    ContentValues cv = new ContentValues(2);
                                    cv.put("read", Integer.valueOf(1));
                                    cv.put("seen", Integer.valueOf(1));
                                    Uri uri = ContentUris.withAppendedId(Telephony.Sms.CONTENT_URI, id);
                                    try {
                                        this.service.getContentResolver().update(uri, cv, null, null);
                                    } catch (Exception e) {
                                        cv = new ContentValues(1);
                                        cv.put("read", Integer.valueOf(1));
                                        this.service.getContentResolver().update(uri, cv, null, null);
                                    }
                                }
                                String num = Utils.normalizePhoneDigits(address);
                                // Numbers that normalize to empty, or that Utils rejects, are
                                // skipped, and the last synced id is not advanced for them.
                                if (!TextUtils.isEmpty(num) && !Utils.isInvalidPhoneNumber(num)) {
                                    Utils.doNothing("BgService", "handleMessage ---------------- step2 _id:" + id + " last_id:" + BgService.getLastSyncTime(this.service) + " address:" + num);
                                    MessageRecord record = null;
                                    // SMS types 2 and 4 are stored with receivedType 2 and status
                                    // 1, and type 1 with receivedType 1 and status 2. Any other
                                    // type creates no record and does not advance the last synced
                                    // id.
                                    if (2 == type || 4 == type) {
                                        BgService.setLastSyncTime(this.service, id);
                                        record = new MessageRecord();
                                        record.receivedType = 2;
                                        record.outgoingStatus = 1;
                                    } else if (1 == type) {
                                        BgService.setLastSyncTime(this.service, id);
                                        record = new MessageRecord();
                                        record.receivedType = 1;
                                        record.outgoingStatus = 2;
                                    }
                                    if (record != null) {
                                        record.body = body;
                                        record.phoneNumber = Utils.normalizePhoneDigits(num);
                                        record.chatType = 0;
                                        // A message for the number whose chat is open counts as
                                        // read, and a remaining read value of 3 is stored as 0.
                                        if (SingleChatDetail.activePhoneNumber.equals(record.phoneNumber)) {
                                            read = 1;
                                        }
                                        if (3 == read) {
                                            read = 0;
                                        }
                                        record.read = read;
                                        record.time = date;
                                        record.type = 3;
                                        // senderId holds the SMS row id narrowed to int.
                                        record.senderId = (int) id;
                                        // Bodies containing the voice prefix are neither stored
                                        // nor broadcast, but they still advance the persisted last
                                        // SMS id below.
                                        if (body.indexOf(BgService.getVoicePrefix(this.service)) == -1) {
                                            // In SMS message mode every stored message is marked
                                            // read, and no notification is shown further down.
                                            if (AppEnv.isMessageModeSms(this.service)) {
                                                record.read = 1;
                                            }
                                            ChatDataStore.addMessage(this.service.getContentResolver(), record);
                                            Intent broadcast = new Intent("com.qihoo360.gaoyaguo.bgservice.addmessage");
                                            broadcast.putExtra("com.qihoo360.gaoyaguo.extra.thread_id", record.threadId);
                                            this.service.sendBroadcast(broadcast);
                                        }
                                        // The last synced id is also persisted in account prefs.
                                        AccountPrefs.getInstance(this.service).setDealedLastSms(BgService.getLastSyncTime(this.service));
                                        // Only type-1 rows raise a notification, and never in SMS
                                        // message mode.
                                        if (1 == type && !AppEnv.isMessageModeSms(this.service)) {
                                            BgService.showNewMessageNotification(this.service, this.service, record);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            // The cursor is closed whether or not processing threw.
            if (cursor != null) {
                cursor.close();
            }
        } else if (2 == msg.what) {
            try {
                // Same single-row query as above. This branch never stores a message: it only
                // lowers the last synced id, or resets it to -1 when the table is empty.
                cursor = this.service.getContentResolver().query(Telephony.Sms.CONTENT_URI, this.service.smsColumns, null, null, "_id desc limit 1");
                Utils.doNothing("BgService", "handleMessage thread ----------- cursor.getCount:" + cursor.getCount());
                if (cursor != null) {
                    int n = cursor.getCount();
                    if (n == 0) {
                        BgService.setLastSyncTime(this.service, -1L);
                    } else if (n > 0) {
                        while (cursor.moveToNext()) {
                            int type = cursor.getInt(5);
                            long id = cursor.getLong(0);
                            String address = cursor.getString(1);
                            String body = cursor.getString(2);
                            long date = cursor.getLong(3);
                            int read = cursor.getInt(4);
                            int status = cursor.getInt(6);
                            Utils.doNothing("BgService", "handleMessage thread ---------------- _id:" + id + " last_id:" + BgService.getLastSyncTime(this.service) + " address:" + address + " date:" + date + " read:" + read + " type:" + type + " body:" + body + " status:" + status);
                            if (id <= BgService.getLastSyncTime(this.service)) {
                                BgService.setLastSyncTime(this.service, id);
                            }
                        }
                    }
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
