package com.qihoo360.kouxin.addressbook.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo360.kouxin.service.BgService;

import unnamed.AccountPrefs;
import unnamed.CallsLogChangeObserver;
import unnamed.CallsLogReloadThread;
import unnamed.ContactProfile;
import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.ContactsChangeObserver;
import unnamed.ContactsReloadThread;
import unnamed.DataServiceHandler;
import unnamed.HttpClient2;
import unnamed.LetterSectionIndexer;
import unnamed.LocalContactLoader;
import unnamed.MessageRecord2;
import unnamed.PinyinComparator;
import unnamed.Utils;

/**
 * Keeps the phone's contacts for the address-book screens: the sorted contact list and its letter
 * index, the search cache of the numbers and the call counts. It reloads them on a worker thread
 * when the contacts or the call log change, and tells the screens by broadcast.
 */
public class DataService extends Service {
    public static List contacts = Collections.synchronizedList(new ArrayList());
    public static ContactsCacheManager contactStore = null;
    public static LetterSectionIndexer sectionIndex = null;
    public static Handler handler = null;
    public static LocalContactLoader localLoader = null;
    public static volatile boolean uploading = false;

    private static int msgWhat = 2;
    private static long contactId = -1;
    private static long lastUploadTime = -1;
    private static int sortMode = -1;
    private static String syncKey = null;
    private static ContactsReloadThread syncer = null;
    private static CallsLogReloadThread recordObserver = null;

    private HandlerThread workerThread;
    private ContactsChangeObserver contactsObserver;
    private CallsLogChangeObserver callsLogObserver;

    @Override
    public void onCreate() {
        super.onCreate();
        workerThread = new HandlerThread("DataService");
        workerThread.start();
        handler = new DataServiceHandler(this, workerThread.getLooper());
        contactStore = new ContactsCacheManager(this);
        localLoader = new LocalContactLoader(this);
        sectionIndex = new LetterSectionIndexer(this, 1);
        syncer = new ContactsReloadThread(this);
        recordObserver = new CallsLogReloadThread(this);
        contactsObserver = new ContactsChangeObserver(this);
        callsLogObserver = new CallsLogChangeObserver(this);
        getContentResolver().registerContentObserver(ContactUtils.getContactsUri(), true, contactsObserver);
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, callsLogObserver);
        handler.sendEmptyMessage(1);
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(contactsObserver);
        getContentResolver().unregisterContentObserver(callsLogObserver);
        syncer.stop();
        recordObserver.stop();
        workerThread.getLooper().quit();
        handler = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Starts the reload threads and loads the contacts for the first time. */
    public static void initService(DataService service, Context context) {
        syncer.start();
        recordObserver.start();
        loadContactsFor(service, context, true);
    }

    /** Loads every contact with a number, sorted by pinyin, and rebuilds the letter index. */
    public static void loadContactsFor(DataService service, Context context, boolean first) {
        LinkedHashMap<Long, ContactProfile> profiles = new LinkedHashMap<Long, ContactProfile>();
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[] { Phone.CONTACT_ID, Phone.RAW_CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL },
                null, null, Phone.DISPLAY_NAME);
        if (c != null) {
            while (c.moveToNext()) {
                String number = c.getString(3);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                ContactProfile profile = profiles.get(c.getLong(0));
                if (profile == null) {
                    profile = new ContactProfile();
                    profile.contactId = c.getLong(0);
                    profile.personId = c.getLong(1);
                    profile.name = c.getString(2) == null ? "" : c.getString(2);
                    profile.phones = Utils.toPinyinArray(profile.name);
                    profile.displayLabel = number;
                    profile.extras = new ConcurrentHashMap();
                    profiles.put(profile.contactId, profile);
                }
                profile.extras.put(Utils.normalizePhoneDigits(number),
                        Phone.getTypeLabel(context.getResources(), c.getInt(4), c.getString(5)).toString());
            }
            c.close();
        }
        List loaded = new ArrayList(profiles.values());
        Collections.sort(loaded, new PinyinComparator());
        synchronized (contacts) {
            contacts.clear();
            contacts.addAll(loaded);
            indexSections(contacts, sectionIndex);
        }
        Intent intent = new Intent(first ? "com.qihoo360.messager.action.initcontact" : "com.qihoo360.messager.action.refreshcontact");
        context.sendBroadcast(intent);
    }

    /** Reloads after one contact changed and tells its screens. */
    public static void refreshContactFor(DataService service, Context context, long id) {
        reloadAndAnnounce(service, context, id, false);
    }

    /** Reloads after a contact was deleted and closes its screens. */
    public static void deleteContactFor(DataService service, Context context, long id) {
        reloadAndAnnounce(service, context, id, true);
    }

    /** Reloads after the contact of a number was deleted. */
    public static void removeContactFor(DataService service, Context context, long id, long time, String number) {
        reloadAndAnnounce(service, context, id, true);
    }

    private static void reloadAndAnnounce(DataService service, Context context, long id, boolean deleted) {
        loadContactsFor(service, context, false);
        Intent intent = new Intent("com.qihoo360.messager.action.refreshcontact");
        intent.putExtra("contactid", id);
        intent.putExtra("isDelete", deleted);
        context.sendBroadcast(intent);
    }

    /**
     * Indexes contacts sorted by pinyin: section 0 takes names starting below A, sections 1 to 26
     * the letters A to Z.
     */
    public static void indexSections(List items, LetterSectionIndexer index) {
        int[] counts = new int[27];
        for (Object item : items) {
            String[] pinyin = ((ContactProfile) item).phones;
            char first = pinyin.length > 0 && pinyin[0].length() > 0 ? pinyin[0].charAt(0) : '#';
            counts[first >= 'A' && first <= 'Z' ? first - 'A' + 1 : 0]++;
        }
        int[] starts = new int[27];
        for (int i = 1; i < starts.length; i++) {
            starts[i] = starts[i - 1] + counts[i - 1];
        }
        index.sectionCounts = counts;
        index.sectionStarts = starts;
        index.totalCount = items.size();
    }

    /** The contacts changed: run the operation a screen announced, else a full reload. */
    public static void CONTACTS_DATA_CHANGE(DataService service) {
        if (handler != null) {
            handler.sendEmptyMessage(msgWhat);
        }
    }

    /** Reloads everything, as after a restore. */
    public static void requestRefresh(Context context) {
        if (handler != null) {
            handler.sendEmptyMessage(2);
        }
    }

    /** Announces the operation that the next contacts change comes from. */
    public static void setState(int what, long id, long time, int mode, String key) {
        msgWhat = what;
        contactId = id;
        lastUploadTime = time;
        sortMode = mode;
        syncKey = key;
    }

    public static void setMsgWhat(int what) {
        msgWhat = what;
    }

    public static long getContactId() {
        return contactId;
    }

    public static void setContactId(long id) {
        contactId = id;
    }

    public static long getLastUploadTime() {
        return lastUploadTime;
    }

    public static String getSyncKey() {
        return syncKey;
    }

    public static void setSyncKey(String key) {
        syncKey = key;
    }

    public static void setSortMode(int mode) {
        sortMode = mode;
    }

    public static ContactsReloadThread getSyncer() {
        return syncer;
    }

    public static CallsLogReloadThread getRecordObserver() {
        return recordObserver;
    }

    /**
     * Sends the numbers of the contacts added since the last upload, or of all of them, to the
     * recommendation server, which matches them against its users.
     */
    public static void uploadAddressbook(BgService service, boolean fullSync, Context context) {
        uploading = true;
        try {
            long last = fullSync ? 0 : getLastUploadedId(context);
            long newest = last;
            StringBuilder numbers = new StringBuilder();
            Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.CONTACT_ID, Phone.NUMBER },
                    Phone.CONTACT_ID + ">?", new String[] { String.valueOf(last) }, null);
            if (c != null) {
                while (c.moveToNext()) {
                    newest = Math.max(newest, c.getLong(0));
                    numbers.append(numbers.length() > 0 ? "," : "").append(Utils.normalizePhoneDigits(c.getString(1)));
                }
                c.close();
            }
            if (numbers.length() > 0) {
                MessageRecord2 account = AccountPrefs.getInstance(context).getAccountInfo();
                String url = "http://recommend.example/talk/upload_contacts?jid="
                        + BgService.encodeParam(account.getAccount()) + "&pwd="
                        + BgService.encodeParam(account.getNickname()) + "&plat=android&client=android";
                List<NameValuePair> form = new ArrayList<NameValuePair>();
                form.add(new BasicNameValuePair("mobiles", numbers.toString()));
                if (new HttpClient2().post(url, form)) {
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("last_uploaded_contact_id", newest).commit();
                }
            }
        } finally {
            uploading = false;
        }
    }

    /** The highest contact id of the last address-book upload; 0 when nothing was uploaded. */
    public static long getLastUploadedId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("last_uploaded_contact_id", 0);
    }

    public static void clearLastUploadedId(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("last_uploaded_contact_id").commit();
    }
}
