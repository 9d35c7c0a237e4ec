/*
 * Stand-ins for the phone's own content providers, which Robolectric lacks: the contacts
 * (com.android.contacts), the call log (call_log) and the SMS store (sms). Each keeps its rows in
 * an SQLite database in memory and answers the URIs, columns and selections the app's calls use,
 * no more. The tests and the start register them (AppHarness.phone()).
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.List;

public class PhoneProviders {

    /**
     * The base of the three: one database, the table or view a URI stands for, and the URI whose
     * observers hear of each change. Updates and deletes go to the URI's own table.
     */
    abstract static class SqlProvider extends ContentProvider {
        SQLiteDatabase db;
        final Uri changes;

        SqlProvider(Uri changes) {
            this.changes = changes;
        }

        abstract String[] schema();

        /** The table or view to read for the URI, with the selection it adds; null if unknown. */
        abstract String[] source(Uri uri);

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            for (String sql : schema()) {
                db.execSQL(sql);
            }
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String[] source = source(uri);
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(source[0]);
            if (source[1] != null) {
                qb.appendWhere(source[1]);
            }
            Cursor c = qb.query(db, projection, selection, args, null, null, sort);
            c.setNotificationUri(getContext().getContentResolver(), uri);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            String[] source = source(uri);
            int n = db.update(source[0], values, and(selection, source[1]), args);
            changed();
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String[] source = source(uri);
            int n = db.delete(source[0], and(selection, source[1]), args);
            changed();
            return n;
        }

        void changed() {
            getContext().getContentResolver().notifyChange(changes, null);
        }

        static String idOf(Uri uri) {
            return uri.getLastPathSegment();
        }

        static String and(String a, String b) {
            return a == null ? b : b == null ? a : "(" + a + ") AND (" + b + ")";
        }
    }

    /** The contacts: raw contacts, their data rows, groups; each raw contact is its own contact. */
    public static class Contacts extends SqlProvider {
        static final String NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
        static final String PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
        static final String PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

        public Contacts() {
            super(ContactsContract.Contacts.CONTENT_URI);
        }

        @Override
        String[] schema() {
            StringBuilder data = new StringBuilder();
            for (int i = 1; i <= 14; i++) {
                data.append(", data").append(i).append(" TEXT");
            }
            return new String[] {
                "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_name TEXT, account_type TEXT, aggregation_mode INTEGER DEFAULT 0,"
                        + " deleted INTEGER DEFAULT 0, starred INTEGER DEFAULT 0, version INTEGER DEFAULT 1,"
                        + " dirty INTEGER DEFAULT 1, sourceid TEXT, custom_ringtone TEXT,"
                        + " send_to_voicemail INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                        + " last_time_contacted INTEGER, sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
                "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
                        + " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
                        + " data_version INTEGER DEFAULT 0" + data + ", data15 BLOB, data_sync1 TEXT,"
                        + " data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT, group_sourceid TEXT)",
                "CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, sourceid TEXT,"
                        + " account_name TEXT, account_type TEXT, system_id TEXT, deleted INTEGER DEFAULT 0,"
                        + " group_visible INTEGER DEFAULT 1)",
                "CREATE VIEW view_raw_contacts AS SELECT r.*, (SELECT data1 FROM data d WHERE"
                        + " d.raw_contact_id = r._id AND d.mimetype = '" + NAME + "') AS display_name"
                        + " FROM raw_contacts r WHERE r.deleted = 0",
                "CREATE VIEW view_contacts AS SELECT contact_id AS _id, display_name,"
                        + " display_name AS display_name_alt, CAST(contact_id AS TEXT) AS lookup,"
                        + " (SELECT _id FROM data WHERE raw_contact_id = r._id AND mimetype = '" + PHOTO
                        + "') AS photo_id, EXISTS (SELECT 1 FROM data WHERE raw_contact_id = r._id AND mimetype = '"
                        + PHONE + "') AS has_phone_number, starred, times_contacted, last_time_contacted,"
                        + " custom_ringtone, send_to_voicemail, 1 AS in_visible_group FROM view_raw_contacts r",
                "CREATE VIEW view_data AS SELECT d.*, r.contact_id, r.account_name, r.account_type,"
                        + " r.display_name, CAST(r.contact_id AS TEXT) AS lookup, r.starred,"
                        + " r.times_contacted, r.last_time_contacted, r.custom_ringtone, r.send_to_voicemail"
                        + " FROM data d JOIN view_raw_contacts r ON d.raw_contact_id = r._id",
            };
        }

        @Override
        String[] source(Uri uri) {
            List<String> p = uri.getPathSegments();
            String first = p.get(0);
            if (first.equals("contacts")) {
                if (p.size() == 3 && p.get(2).equals("photo")) {
                    return new String[] {"view_data", "contact_id = " + Long.parseLong(p.get(1))
                            + " AND mimetype = '" + PHOTO + "'"};
                }
                return new String[] {"view_contacts", p.size() > 1 ? "_id = " + Long.parseLong(p.get(1)) : null};
            } else if (first.equals("raw_contacts")) {
                return new String[] {"view_raw_contacts", p.size() > 1 ? "_id = " + Long.parseLong(p.get(1)) : null};
            } else if (first.equals("data")) {
                String where = p.size() > 1 && p.get(1).equals("phones") ? "mimetype = '" + PHONE + "'" : null;
                if (p.size() > 1 && !p.get(1).equals("phones") || p.size() > 2) {
                    where = and(where, "_id = " + Long.parseLong(idOf(uri)));
                }
                return new String[] {"view_data", where};
            } else if (first.equals("phone_lookup")) {
                String digits = p.get(1).replaceAll("[^0-9+]", "");
                return new String[] {"(SELECT contact_id AS _id, display_name, data1 AS number, data2 AS type,"
                        + " data3 AS label, lookup, NULL AS photo_id, replace(replace(data1, ' ', ''), '-', '') AS digits"
                        + " FROM view_data WHERE mimetype = '" + PHONE + "')",
                        "digits = " + android.database.DatabaseUtils.sqlEscapeString(digits)};
            } else if (first.equals("groups")) {
                return new String[] {"groups", p.size() > 1 ? "_id = " + Long.parseLong(p.get(1)) : null};
            }
            throw new IllegalArgumentException("Unknown URL " + uri);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String first = uri.getPathSegments().get(0);
            long id;
            if (first.equals("raw_contacts")) {
                id = db.insert("raw_contacts", "account_name", values);
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = " + id);
            } else if (first.equals("data")) {
                id = db.insert("data", null, values);
            } else if (first.equals("groups")) {
                id = db.insert("groups", null, values);
            } else {
                throw new IllegalArgumentException("Unknown URL " + uri);
            }
            changed();
            return ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, first), id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            List<String> p = uri.getPathSegments();
            String table = p.get(0).equals("contacts") ? "raw_contacts" : p.get(0);
            String where = selection;
            if (p.size() > 1 && !p.get(1).equals("phones")) {
                where = and(where, (p.get(0).equals("contacts") ? "contact_id" : "_id") + " = " + Long.parseLong(p.get(1)));
            }
            if (table.equals("data")) {
                // As on the phone, the selection may name the columns of the row's contact.
                where = "_id IN (SELECT _id FROM view_data" + (where == null ? "" : " WHERE " + where) + ")";
            }
            int n = db.update(table, values, where, args);
            changed();
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            List<String> p = uri.getPathSegments();
            int n;
            if (p.get(0).equals("contacts") || p.get(0).equals("raw_contacts")) {
                String raws = "SELECT _id FROM raw_contacts WHERE " + and(selection, p.size() > 1
                        ? (p.get(0).equals("contacts") ? "contact_id" : "_id") + " = " + Long.parseLong(p.get(1)) : null);
                if (raws.endsWith("WHERE null")) {
                    raws = "SELECT _id FROM raw_contacts";
                }
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (" + raws + ")", args == null ? new Object[0] : args);
                n = db.delete("raw_contacts", "_id IN (" + raws + ")", args);
            } else {
                String where = selection;
                if (p.size() > 1 && !p.get(1).equals("phones")) {
                    where = and(where, "_id = " + Long.parseLong(idOf(uri)));
                }
                n = db.delete(p.get(0).equals("groups") ? "groups" : "data", where, args);
            }
            changed();
            return n;
        }
    }

    /** The call log: one row a call. */
    public static class CallLog extends SqlProvider {
        public CallLog() {
            super(android.provider.CallLog.Calls.CONTENT_URI);
        }

        @Override
        String[] schema() {
            return new String[] {
                "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                        + " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT,"
                        + " numbertype INTEGER, numberlabel TEXT, countryiso TEXT, geocoded_location TEXT,"
                        + " presentation INTEGER DEFAULT 1, is_read INTEGER DEFAULT 0)",
            };
        }

        @Override
        String[] source(Uri uri) {
            return new String[] {"calls", uri.getPathSegments().size() > 1 ? "_id = " + Long.parseLong(idOf(uri)) : null};
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("calls", null, values);
            changed();
            return ContentUris.withAppendedId(changes, id);
        }
    }

    /** The SMS store: a thread per address, and the box a URI names as the message type. */
    public static class Sms extends SqlProvider {
        static final String[] BOXES = {"", "inbox", "sent", "draft", "outbox", "failed", "queued"};

        public Sms() {
            super(android.provider.Telephony.Sms.CONTENT_URI);
        }

        @Override
        String[] schema() {
            return new String[] {
                "CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                        + " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
                        + " read INTEGER DEFAULT 0, seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1,"
                        + " type INTEGER, reply_path_present INTEGER, subject TEXT, body TEXT,"
                        + " service_center TEXT, locked INTEGER DEFAULT 0, error_code INTEGER DEFAULT 0)",
                "CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT UNIQUE)",
            };
        }

        @Override
        String[] source(Uri uri) {
            String where = null;
            for (String segment : uri.getPathSegments()) {
                int box = java.util.Arrays.asList(BOXES).indexOf(segment);
                if (box > 0) {
                    where = and(where, "type = " + box);
                } else if (segment.matches("\\d+")) {
                    where = and(where, "_id = " + segment);
                }
            }
            return new String[] {"sms", where};
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            List<String> p = uri.getPathSegments();
            if (!p.isEmpty() && java.util.Arrays.asList(BOXES).indexOf(p.get(0)) > 0 && !values.containsKey("type")) {
                values.put("type", java.util.Arrays.asList(BOXES).indexOf(p.get(0)));
            }
            String address = values.getAsString("address");
            if (!values.containsKey("thread_id") && address != null) {
                db.execSQL("INSERT OR IGNORE INTO threads (address) VALUES (?)", new Object[] {address});
                try (Cursor c = db.rawQuery("SELECT _id FROM threads WHERE address = ?", new String[] {address})) {
                    c.moveToFirst();
                    values.put("thread_id", c.getLong(0));
                }
            }
            long id = db.insert("sms", null, values);
            changed();
            return ContentUris.withAppendedId(changes, id);
        }
    }
}
