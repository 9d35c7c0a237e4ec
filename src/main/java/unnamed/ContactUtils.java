package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.widget.ListView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Helpers over the phone's contacts, call log and SMS stores.
 */
public class ContactUtils {

    public static void setFastScrollEnabled(ListView list, boolean enabled) {
        list.setFastScrollEnabled(enabled);
    }

    public static Intent getEditContactIntent(long contactId) {
        return new Intent(Intent.ACTION_EDIT, ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Uri getContactsUri() {
        return Contacts.CONTENT_URI;
    }

    public static String getContactMimeType() {
        return Contacts.CONTENT_ITEM_TYPE;
    }

    /** The phone rows: 0 row id, 1 name, 2 number, 3 type, 4 label, 5 contact id; by name. */
    public static Cursor query(Context context, String[] projection, String selection, String[] args) {
        if (projection == null) {
            projection = new String[] { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL, Phone.CONTACT_ID };
        }
        return context.getContentResolver().query(Phone.CONTENT_URI, projection, selection, args, Phone.DISPLAY_NAME);
    }

    public static Uri getPhoneLookupUri(String number) {
        return Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
    }

    public static String[] getPhoneLookupProjection() {
        return new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL, PhoneLookup.NUMBER };
    }

    /** The name of the contact that has this number, or null. */
    public static String getContactName(ContentResolver resolver, String number) {
        if (number == null || number.length() == 0) {
            return null;
        }
        return firstString(resolver.query(getPhoneLookupUri(number), new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null));
    }

    public static String getContactName(Context context, long contactId) {
        return firstString(context.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId),
                new String[] { Contacts.DISPLAY_NAME }, null, null, null));
    }

    /** The first row's first column, or null; the cursor is closed. */
    private static String firstString(Cursor c) {
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public static boolean isNumberInContacts(Context context, String number) {
        return getContactName(context.getContentResolver(), number) != null;
    }

    /** The contact's numbers, each a map of "number" and its type label "num_type". */
    public static List getPhoneNumberList(Context context, long contactId) {
        List<Map<String, String>> numbers = new ArrayList<Map<String, String>>();
        Cursor c = context.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER, Phone.TYPE, Phone.LABEL },
                Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
        if (c != null) {
            while (c.moveToNext()) {
                Map<String, String> number = new HashMap<String, String>();
                number.put("number", c.getString(0));
                number.put("num_type", Phone.getTypeLabel(context.getResources(), c.getInt(1), c.getString(2)).toString());
                numbers.add(number);
            }
            c.close();
        }
        return numbers;
    }

    /** The contact's numbers mapped to their type labels. */
    public static ConcurrentHashMap getContactPhones(Context context, long contactId) {
        ConcurrentHashMap<String, String> phones = new ConcurrentHashMap<String, String>();
        for (Object number : getPhoneNumberList(context, contactId)) {
            Map<String, String> entry = (Map<String, String>) number;
            phones.put(entry.get("number"), entry.get("num_type"));
        }
        return phones;
    }

    public static Bitmap getContactPhoto(Context context, long contactId) {
        InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(),
                ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId));
        return in == null ? null : BitmapFactory.decodeStream(in);
    }

    public static Bitmap loadContactPhoto(Context context, String number) {
        Cursor c = context.getContentResolver().query(getPhoneLookupUri(number), new String[] { PhoneLookup._ID }, null, null, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? getContactPhoto(context, c.getLong(0)) : null;
        } finally {
            c.close();
        }
    }

    /** Renames the contact; true when its name row changed. */
    public static boolean updateContactName(Context context, long contactId, String name) {
        ContentValues values = new ContentValues();
        values.put(StructuredName.DISPLAY_NAME, name);
        return context.getContentResolver().update(Data.CONTENT_URI, values,
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[] { String.valueOf(contactId), StructuredName.CONTENT_ITEM_TYPE }) > 0;
    }

    public static boolean updateContactNameByPhone(Context context, String number, String name) {
        Cursor c = context.getContentResolver().query(getPhoneLookupUri(number), new String[] { PhoneLookup._ID }, null, null, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst() && updateContactName(context, c.getLong(0), name);
        } finally {
            c.close();
        }
    }

    public static void deleteContact(Context context, long contactId) {
        context.getContentResolver().delete(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId), null, null);
    }

    public static void deleteContact(Context context, String number) {
        Cursor c = context.getContentResolver().query(getPhoneLookupUri(number), new String[] { PhoneLookup._ID }, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                deleteContact(context, c.getLong(0));
            }
            c.close();
        }
    }

    public static void removeSystemSms(Context context, int smsId) {
        context.getContentResolver().delete(Uri.parse("content://sms/" + smsId), null, null);
    }

    /** The call log grouped by number: 0 id, 1 number, 2 date, 3 duration, 4 type, 5 name,
     * 6 number type, 7 number label, 8 calls with the number. */
    public static String[] getCallLogProjection() {
        return new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
                CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_TYPE,
                CallLog.Calls.CACHED_NUMBER_LABEL, "count(*)" };
    }

    /** The dates of the calls with the number, newest first. */
    public static List getCallsForNumber(Context context, String number) {
        List<Long> calls = new ArrayList<Long>();
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, new String[] { CallLog.Calls.DATE },
                CallLog.Calls.NUMBER + "=?", new String[] { number }, CallLog.Calls.DEFAULT_SORT_ORDER);
        if (c != null) {
            while (c.moveToNext()) {
                calls.add(c.getLong(0));
            }
            c.close();
        }
        return calls;
    }
}
