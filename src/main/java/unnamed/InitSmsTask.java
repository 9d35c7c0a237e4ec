/*
 * Imports recent SMS messages from the system provider into the app's message store in the
 * background. onPreExecute builds the query filter from the last handled message id kept in
 * preferences. queryMessages reads up to 200 rows, turns each recipient number into a
 * MessageRecord and stores them all in one batch. While rows are imported, the service's SMS
 * receiver is unregistered; it is registered again once the query ends. onPostExecute or
 * onCancelled saves the position reached and broadcasts that the import is over.
 */
package unnamed;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.text.TextUtils;

import com.qihoo360.kouxin.service.BgService;

import java.util.ArrayList;

public class InitSmsTask extends AsyncTask<Void, Void, Boolean> {
    final BgService service;
    /**
     * Built in onPreExecute; null until then.
     */
    private String selection = null;
    /**
     * Set in onPreExecute and used only to log the elapsed seconds in onPostExecute.
     */
    private long startTime = 0;

    public InitSmsTask(BgService s) {
        service = s;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return queryMessages(arg0);
    }

    protected Boolean queryMessages(Void... arg0) {
        Cursor cursor = null;
        try {
            // The sort order sorts by _id descending and caps the result at 200 rows, so only the
            // newest 200 matching messages are read. For example, with 500 new messages the 300
            // oldest are not fetched.
            cursor = BgService.getResolver(service).query(Telephony.Sms.CONTENT_URI, service.smsColumns,
                    selection, null, "_id desc limit 200");
            Utils.doNothing("BgService",
                    "InitSmsTask doInBackground ---------------------------------- cursor.getCount:"
                            + cursor.getCount() + " selectargs:"
                            + selection);
            if (cursor != null && cursor.getCount() > 0) {
                // Runs only when there are rows. It marks the import as running, broadcasts that
                // state, and unregisters the SMS receiver for the rest of the import.
                stopSmsReceiver();

                // Walks from the last position to the first, i.e. from the oldest fetched row to
                // the newest, so the last-sync id ends at the newest _id. For example, with 3
                // rows, positions 2, 1 and 0 are visited, then moveToPosition(-1) returns false
                // and the loop ends.
                int index = cursor.getCount() - 1;
                ArrayList<MessageRecord> items = new ArrayList<MessageRecord>();
                while (cursor.moveToPosition(index)) {
                    index --;

                    int folder = cursor.getInt(5);
                    long smsID = cursor.getLong(0);
                    String address = cursor.getString(1);
                    String body = cursor.getString(2);
                    long date = cursor.getLong(3);
                    cursor.getInt(4);
                    cursor.getInt(6);

                    // Updated before the empty-address check, so rows that are skipped still move
                    // the stored position forward.
                    BgService.setLastSyncTime(service, smsID);

                    Utils.doNothing("BgService",
                            "InitSmsTask doInBackground ---------------------------- address:" + address);

                    if (TextUtils.isEmpty(address))
                        continue;

                    // Addresses are split on ';'. A message to several numbers yields one record
                    // per valid number, and all of them share the same body, time and senderId.
                    String[] addrs = address.split(";");
                    for (String addr : addrs) {
                        String phone = Utils.normalizePhoneDigits(addr);
                        if (TextUtils.isEmpty(phone) || Utils.isInvalidPhoneNumber(phone))
                            continue;

                        MessageRecord msg = new MessageRecord();
                        // receivedType is 2 for messages in an outgoing folder and 1 for
                        // everything else.
                        if (Telephony.Sms.isOutgoingFolder(folder)) {
                            msg.receivedType = 2;
                        } else
                            msg.receivedType = 1;
                        msg.body = body;
                        msg.phoneNumber = phone;
                        msg.chatType = 0;
                        msg.outgoingStatus = 2;
                        msg.read = 1;
                        msg.time = date;
                        msg.type = 3;
                        // The SMS _id is narrowed to int for senderId.
                        msg.senderId = (int) smsID;
                        items.add(msg);
                    }
                }
                MessageRecord[] list = new MessageRecord[items.size()];
                // All records are written in one call after the loop. An exception anywhere above
                // skips this write and is only printed.
                ChatDataStore.addMessages(BgService.getResolver(service), items.toArray(list));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Closing the cursor and re-registering the receiver come after the try, so both run
        // whether or not the import succeeded. The method returns true either way.
        if (cursor != null) cursor.close();
        BgService.registerSmsReceiver(service);
        return true;
    }

    private void stopSmsReceiver() {
        AccountPrefs.getInstance(service).setInitsmsDoing(true);
        BgService.broadcastInitSmsState(service, true);
        if (BgService.getSmsReceiver(service) != null) {
            service.unregisterReceiver(BgService.getSmsReceiver(service));
            BgService.setSmsReceiver(service, null);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Utils.doNothing(
                "BgService",
                "onPostExecute ------------------------------------------ result:" + result
                        + " cost:"
                        + (System.currentTimeMillis() - startTime) / 1000);

        // Saves the position reached in doInBackground so the next run's onPreExecute resumes from
        // it. onCancelled does the same.
        AccountPrefs.getInstance(service).setDealedLastSms(BgService.getLastSyncTime(service));
        AccountPrefs.getInstance(service).setInitsmsDoing(false);
        BgService.broadcastInitSmsState(service, false);
    }

    @Override
    protected void onCancelled() {
        AccountPrefs.getInstance(service).setDealedLastSms(BgService.getLastSyncTime(service));
        AccountPrefs.getInstance(service).setInitsmsDoing(false);
        BgService.broadcastInitSmsState(service, false);
    }

    @Override
    protected void onPreExecute() {
        // The saved position is -1 when no message has been handled before.
        BgService.setLastSyncTime(service, AccountPrefs.getInstance(service).getDealedLastSms());
        Utils.doNothing("BgService",
                "InitSmsTask onPreExecute ---------------------------------- mLastDealedMessageID:"
                        + BgService.getLastSyncTime(service));

        // without a previous position, only the last 14 days are imported
        if (-1 == BgService.getLastSyncTime(service)) {
            // 1209600000 ms = 14 * 24 * 3600 * 1000. With a saved id such as 812, the filter
            // becomes _id>812 instead.
            selection = "date>" + (System.currentTimeMillis() - 1209600000L);
        } else
            selection = "_id>" + BgService.getLastSyncTime(service);

        startTime = System.currentTimeMillis();
    }
}
