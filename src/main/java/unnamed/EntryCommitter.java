/*
 * Takes parsed VCardEntry objects and writes each one to the contact store through a
 * ContactAccessor, updating a matching contact or inserting a new one. Calls must come in order:
 * start opens a batch, addEntry runs once per entry, and end calls getContentUri and logs the
 * total commit time in debug mode. When the caller supplies a list, matching uses equals against
 * it, and each insert is appended so a later equal entry in the same run becomes an update.
 * Without a list, the accessor searches the store by name and phone numbers.
 */
package unnamed;

import android.content.ContentResolver;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class EntryCommitter implements EntryHandler {
    public static String TAG = "VCardEntryComitter";

    /**
     * Running total of milliseconds spent inside addEntry, reported by end.
     */
    private long commitTime;
    private final ContactAccessor accessor;
    private final ContentResolver resolver;
    /**
     * May be null. When present, it is both the lookup source and a list that grows with every
     * inserted entry.
     */
    private ArrayList existingContacts;

    public EntryCommitter(ContactAccessor one, ContentResolver res, ArrayList existingOnes) {
        accessor = one;
        resolver = res;
        existingContacts = existingOnes;
    }

    private VCardEntry findExisting(VCardEntry one, ArrayList list) {
        VCardEntry existing = null;
        Iterator listIterator = list.iterator();
        while (listIterator.hasNext()) {
            existing = (VCardEntry) listIterator.next();
            // Linear scan in which the first entry equal to one wins.
            if (one.equals(existing)) {
                return existing;
            }
        }

        return null;
    }

    private VCardEntry findMatchingContact(VCardEntry one) {
        HashSet allPhones = new HashSet();
        LinkedHashSet temp = one.getPhoneNumbers();
        if (!ProtocolUtils.isEmptySet(temp)) {
            Iterator phonesIterator = temp.iterator();
            while (phonesIterator.hasNext()) {
                Phone aPhone = (Phone) phonesIterator.next();
                allPhones.add(aPhone.getNumber());
            }
        }

        VCardEntry matched = accessor.findContact(resolver, one.getDisplayName(), one.getFirstName(), one.getMiddleName(),
                one.getLastName(), allPhones);
        // 没有号码时，只有双方都 isEmpty 才视为同一联系人
        if (matched != null) {
            // A match found while one has phone numbers is returned exactly as the accessor gave
            // it.
            if (ProtocolUtils.isEmptySet(allPhones)) {
                if (one.isEmpty() && matched.isEmpty()) {
                    return matched;
                } else {
                    return null;
                }
            }
        }
        return matched;
    }

    @Override
    public void end() {
        accessor.getContentUri(resolver);
        if (VCardConfig.isDebug()) {
            Log.d(TAG, String.format("time to commit entries: %d ms", commitTime));
        }
    }

    @Override
    public void addEntry(VCardEntry one) {
        final long start = System.currentTimeMillis();
        VCardEntry matched = null;
        if (existingContacts == null) {
            matched = findMatchingContact(one);
        } else {
            // Only the supplied list is searched here, never the store itself.
            matched = findExisting(one, existingContacts);
        }

        if (matched != null) {
            Utils.doNothing("VCardEntryCommitter", "oldContact=" + matched.getDisplayName() + "; newContact="
                    + one.getDisplayName());
            accessor.updateContactUri(resolver, one, matched);
        } else {
            Utils.doNothing("VCardEntryCommitter", "insert " + one);
            accessor.insertContact(resolver, one);
            if (existingContacts != null) {
                existingContacts.add(one);
            }
        }

        // The timing spans both the lookup and the write.
        commitTime += System.currentTimeMillis() - start;
    }

    @Override
    public void start() {
        accessor.startBatch(resolver);
    }
}
