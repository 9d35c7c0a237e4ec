/*
 * Abstract gateway to the platform contact store, with one lazily created instance whose concrete
 * subclass is chosen by reflection from the device SDK level. Callers get it through getInstance
 * and then use the abstract operations to count, scan, find, insert and update VCardEntry records.
 * The shown callers open a batch with startBatch before inserting or updating and call
 * getContentUri afterwards, as addContact does in miniature.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;

import java.util.HashSet;

public abstract class ContactAccessor {
    private static ContactAccessor instance;

    public static ContactAccessor getInstance() {
        // The object is created on the first call only; every later call returns that same object.
        if (instance == null) {
            String className;
            // Build.VERSION.SDK is a string, so it is parsed here; a non-numeric value would throw
            // NumberFormatException before the class lookup.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // SDK levels below 5 get the older accessor class and all other levels get the newer
            // one.
            if (sdkVersion < 5) {
                className = "com.qihoo360.kouxin.addressbook.vcard.ContactAccessorSdk3_4";
            } else {
                className = "com.qihoo360.kouxin.addressbook.vcard.ContactAccessorSdk5";
            }

            try {
                Class<?> clazz = Class.forName(className);
                instance = clazz.asSubclass(ContactAccessor.class).newInstance();
            } catch (Exception e) {
                // A lookup, cast or construction failure becomes an IllegalStateException carrying
                // the cause. instance stays null, so the next call tries again.
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    public int toSdkVersion(int androidVersion) {
        return androidVersion;
    }

    public abstract int getContactCount(ContentResolver resolver);

    public abstract int forEachContact(ContentResolver resolver, long startId, ContactMatcher handler);

    public abstract int countMatching(ContentResolver resolver, ContactMatcher handler);

    public abstract Uri insertContact(ContentResolver resolver, VCardEntry one);

    public abstract Uri updateContactUri(ContentResolver resolver, VCardEntry one, VCardEntry existing);

    public abstract VCardEntry findContact(ContentResolver resolver, String displayName, String phoneticFirstName, String phoneticMiddleName,
            String phoneticLastName, HashSet allPhones);

    public abstract void startBatch(ContentResolver resolver);

    public abstract boolean insertContactNow(ContentResolver resolver, VCardEntry one);

    public abstract Uri getContentUri(ContentResolver resolver);

    public abstract long getContactsVersion(ContentResolver resolver);

    /** Saves one new contact at once, as a batch of its own; true when it was stored. */
    public boolean addContact(ContentResolver resolver, VCardEntry one) {
        startBatch(resolver);
        insertContact(resolver, one);
        // The result depends only on getContentUri returning non-null; the Uri from insertContact
        // is not examined.
        return getContentUri(resolver) != null;
    }
}
