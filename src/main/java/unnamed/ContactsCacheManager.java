/*
 * Keeps an in-memory index of phone contacts and answers search queries against it. reload() reads
 * phone rows from a cursor and turns each row into NameItems. It fills the static maps and lists,
 * which every instance shares. search() takes a query and builds a result from three passes: name,
 * pinyin and number. Each pass is sorted, and small caches hold recent results. Rebuilding the
 * index and searching both synchronize on allItems, so a search never sees a half-built index.
 * reload() must run before search() can find anything.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.vo.NameItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ContactsCacheManager {
    private static final int MAX_CACHE_SIZE = 5;
    /**
     * Maps each key built by QuickFindHelper.passThrough(label, displayName) to the first
     * ContactData that produced it. cacheName also writes to it.
     */
    public static ConcurrentHashMap entriesByKey = new ConcurrentHashMap();
    /**
     * Holds every NameItem from every kept row, duplicate keys included. Its monitor is the lock
     * for reload, getHighLightList and updateSortWeights.
     */
    public static LinkedList allItems = new LinkedList();
    /**
     * Holds NameItems only from the first row seen for each key in entriesByKey. Searches with
     * searchContacts false use this list.
     */
    public static LinkedList uniqueItems = new LinkedList();
    /**
     * Each result cache is a map paired with a key list in insertion order. The first key in the
     * list is the one evicted.
     */
    public static ConcurrentHashMap nameResults = new ConcurrentHashMap();
    public static LinkedList nameResultKeys = new LinkedList();
    public static ConcurrentHashMap pinyinResults = new ConcurrentHashMap();
    public static LinkedList pinyinResultKeys = new LinkedList();
    public static ConcurrentHashMap queryResults = new ConcurrentHashMap();
    public static LinkedList queryResultKeys = new LinkedList();
    final String tag = "ContactsCacheManager";
    /**
     * Reused by every search() call and returned to the caller, so the caller's list is cleared by
     * the next search.
     */
    public LinkedList results = new LinkedList();
    private Context context = null;
    public QuickFindHelper index = null;
    /**
     * Row counter assigned as NameItem.id during reload. All items built from one cursor row share
     * one id.
     */
    public int nextId = 0;
    public String lastQuery = "";
    private List searchSource = new ArrayList();
    /**
     * Ids already taken by the name pass. It is passed into the pinyin and number passes along
     * with the results.
     */
    HashSet seenIds = new HashSet();

    public ContactsCacheManager(Context context) {
        this.context = context;
        index = new QuickFindHelper();
        index.usePrefixCache = true;
    }

    /**
     * If an entry exists for the key, only its displayName is replaced. Otherwise a new entry is
     * stored with the key as its label.
     */
    public static void cacheName(String key, String value) {
        ContactData contactItem = (ContactData) entriesByKey.get(key);
        if (contactItem != null) {
            contactItem.displayName = value;
            return;
        }
        ContactData newContact = new ContactData();
        newContact.label = key;
        newContact.displayName = value;
        entriesByKey.put(key, newContact);
    }

    // type 0 caches name matches, type 2 caches pinyin matches
    private void cacheResults(String key, List values, int type) {
        // Eviction runs when the map already holds more than MAX_CACHE_SIZE entries. With 5, a map
        // of 6 drops its oldest key and then adds the new one, so it stays at 6. On any exception
        // the whole cache and its key list are emptied.
        if (type == 2) {
            String first;
            try {
                if (pinyinResults.size() > MAX_CACHE_SIZE) {
                    first = (String) pinyinResultKeys.getFirst();
                    pinyinResults.remove(first);
                    pinyinResultKeys.remove(first);
                }
                List sortedResults = new ArrayList();
                sortedResults.addAll(values);
                pinyinResults.put(key, sortedResults);
                pinyinResultKeys.add(key);
            } catch (Exception e) {
                e.printStackTrace();
                pinyinResults.clear();
                pinyinResultKeys.clear();
                System.gc();
            }
        } else if (type == 0) {
            try {
                if (nameResults.size() > MAX_CACHE_SIZE) {
                    String first = (String) nameResultKeys.getFirst();
                    nameResults.remove(first);
                    nameResultKeys.remove(first);
                }
                // Stores a copy, so later changes to the caller's list do not reach the cache.
                List sortedResults = new ArrayList();
                sortedResults.addAll(values);
                nameResults.put(key, sortedResults);
                nameResultKeys.add(key);
            } catch (Exception e) {
                e.printStackTrace();
                nameResults.clear();
                nameResultKeys.clear();
                System.gc();
            }
        }
    }

    /**
     * An empty key returns an empty list without taking the lock. Passes run in a fixed order:
     * name, then pinyin, then number. Each pass's items are appended after the previous pass's
     * items.
     */
    private List getHighLightList(String key, boolean searchContacts) {
        List results = new ArrayList();
        if (!TextUtils.isEmpty(key)) {
            LinkedList linkedList = allItems;
            synchronized (linkedList) {
                seenIds.clear();
                long t2 = System.currentTimeMillis();
                searchSource.clear();
                long t1 = System.currentTimeMillis();
                List namesresults = new ArrayList();
                // With searchContacts true, the search covers allItems and includes the name pass.
                // Otherwise it covers uniqueItems and skips the name pass.
                if (searchContacts) {
                    searchSource.addAll(allItems);
                    List nameMatches = index.matchByName(context, key, searchSource);
                    cacheResults(key, nameMatches, 0);
                    for (NameItem item : (List<NameItem>) nameMatches) {
                        // Keeps only the first match per id. Two NameItems from the same row
                        // therefore give one result.
                        if (!seenIds.contains(item.id)) {
                            seenIds.add(item.id);
                            namesresults.add(item);
                        }
                    }
                    // Each pass applies three sorts in this order: pinyin, match type, then
                    // frequency.
                    index.sortByPinyin(namesresults);
                    index.sortByMatchType(namesresults);
                    index.sortByFrequency(namesresults);
                    results.addAll(namesresults);
                }
                else {
                    searchSource.addAll(uniqueItems);
                }
                Utils.doNothing(
                        "ContactsCacheManager",
                        "getHighLightList ------------------------ by name cost0 "
                                + (System.currentTimeMillis() - t1));

                t1 = System.currentTimeMillis();
                // The name list is cleared and reused as the output that searchPinyin fills. Its
                // return value, pinyinMatches, is what gets cached.
                namesresults.clear();
                List pinyinMatches = index.searchPinyin(context, key, searchContacts,
                        searchSource, seenIds, namesresults);
                cacheResults(key, pinyinMatches, 2);
                index.sortByPinyin(namesresults);
                index.sortByMatchType(namesresults);
                index.sortByFrequency(namesresults);
                results.addAll(namesresults);
                Utils.doNothing(
                        "ContactsCacheManager",
                        "getHighLightList ------------------------ by pinyin sublist.size:" + pinyinMatches.size()
                                + " resultlist.size:" + results.size() + " cost1 "
                                + (System.currentTimeMillis() - t1));

                t1 = System.currentTimeMillis();
                namesresults.clear();
                List numberMatches = index.matchByNumber(context, key, searchSource, seenIds);
                index.sortByPinyin(numberMatches);
                index.sortByMatchType(numberMatches);
                index.sortByFrequency(numberMatches);

                results.addAll(numberMatches);
                Utils.doNothing(
                        "ContactsCacheManager",
                        "getHighLightList ------------------------ by number sublist.size:" + pinyinMatches.size()
                                + " cost2 " + (System.currentTimeMillis() - t1));

                Utils.doNothing("ContactsCacheManager",
                        "getHighLightList --------------------------------------- total size:" + results.size()
                                + " cost:" + (System.currentTimeMillis() - t2));

                return results;
            }
        }
        return results;
    }

    /**
     * Normalises the query by trimming and upper-casing it. A null query becomes the text "null"
     * through String.valueOf.
     */
    public LinkedList search(String query, boolean searchContacts) {
        boolean cached = false;
        lastQuery = String.valueOf(query).trim().toUpperCase();
        this.results.clear();
        List queryResult = (List) queryResults.get(lastQuery);
        // A cache hit copies the stored list into results and skips the search entirely.
        if (queryResult != null) {
            cached = true;
            results.addAll(queryResult);
        }
        if (!cached) {
            this.results.addAll(getHighLightList(lastQuery, searchContacts));
            // Empty results are not cached, so a query with no matches is searched again every
            // time.
            if (this.results.size() != 0) {
                try {
                    if (queryResults.size() > MAX_CACHE_SIZE) {
                        String first = (String) queryResultKeys.getFirst();
                        queryResults.remove(first);
                        queryResultKeys.remove(first);
                    }
                    List results = new ArrayList();
                    results.addAll(this.results);
                    queryResults.put(lastQuery, results);
                    queryResultKeys.add(lastQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                    queryResults.clear();
                    System.gc();
                }
            }
        }
        return results;
    }

    /**
     * Empties the shared indexes and every cache, then releases the QuickFindHelper. Unlike
     * reload, it does not take the allItems lock.
     */
    public void clear() {
        results.clear();
        entriesByKey.clear();
        uniqueItems.clear();
        allItems.clear();
        nameResults.clear();
        nameResultKeys.clear();
        pinyinResults.clear();
        pinyinResultKeys.clear();
        queryResults.clear();
        queryResultKeys.clear();
        searchSource.clear();
        index.release();
    }

    /**
     * Drops only the cached query results. The contact index stays loaded.
     */
    public void clearQueryCaches() {
        nameResults.clear();
        nameResultKeys.clear();
        pinyinResults.clear();
        pinyinResultKeys.clear();
        queryResults.clear();
        queryResultKeys.clear();
    }

    /**
     * Empties everything, then rebuilds the index from the cursor while holding the allItems lock.
     * Sort weights are recomputed after the lock is released, and then a broadcast is sent.
     */
    public void reload() {
        long t1;
        long t3 = System.currentTimeMillis();
        Utils.doNothing("ContactsCacheManager",
                " ------------------------ reload");
        LinkedList linkedList = allItems;
        synchronized (linkedList) {
            nextId = 0;
            entriesByKey.clear();
            uniqueItems.clear();
            allItems.clear();

            nameResults.clear();
            nameResultKeys.clear();

            pinyinResults.clear();
            pinyinResultKeys.clear();

            queryResults.clear();
            queryResultKeys.clear();

            searchSource.clear();
            Utils.doNothing("ContactsCacheManager", " ------------------------ reload cost1 "
                    + (System.currentTimeMillis() - t3));
            long t2 = System.currentTimeMillis();
            // Column order used below: 0 contactId, 1 displayName, 2 label, 3 status, 4 number, 5
            // personId.
            Cursor cursor = ContactUtils.query(context, null, "data1 is not null", null);
            if (cursor != null) {
                Utils.doNothing("ContactsCacheManager", " ------------------------ reload cost2 "
                        + (System.currentTimeMillis() - t2) + " cursor.getCount " + cursor.getCount());
                t2 = System.currentTimeMillis();
                while (cursor.moveToNext()) {
                    ContactData contactItem = new ContactData();
                    contactItem.contactId = cursor.getLong(0);
                    contactItem.displayName = cursor.getString(1);
                    // A null name becomes "" so that building name items and keys always has a
                    // string to work with.
                    if (contactItem.displayName == null) {
                        contactItem.displayName = "";
                    }
                    contactItem.label = cursor.getString(2);
                    // Rows whose label is empty are skipped entirely. They get no id and are not
                    // indexed.
                    if (!TextUtils.isEmpty(contactItem.label)) {
                        contactItem.label = Utils.normalizePhoneDigits(contactItem.label);
                        contactItem.status = cursor.getInt(3);
                        contactItem.number = cursor.getString(4);
                        contactItem.personId = cursor.getLong(5);

                        NameItem[] names = QuickFindHelper.buildNameItems(contactItem.displayName, contactItem.label, contactItem.personId);
                        for (NameItem name : names) {
                            name.id = nextId;
                        }
                        // The id advances once per kept row. For example, rows 0, 1 and 2 with row
                        // 1 skipped give ids 0 and 1.
                        nextId++;
                        String key = QuickFindHelper.passThrough(contactItem.label, contactItem.displayName);
                        // Only the first row for a key goes into entriesByKey and uniqueItems.
                        // Every row still goes into allItems.
                        if (!entriesByKey.containsKey(key)) {
                            entriesByKey.put(key, contactItem);
                            for (NameItem name : names) {
                                uniqueItems.add(name);
                            }
                        }
                        for (NameItem name : names) {
                            allItems.add(name);
                        }
                    }
                }
            }
            Utils.doNothing("ContactsCacheManager", " ------------------------ reload cost3 "
                    + (System.currentTimeMillis() - t2) + " cursor.getCount "
                    + (cursor != null ? cursor.getCount() : 0));
            if (cursor != null) {
                cursor.close();
            }
            t1 = System.currentTimeMillis();
        }
        Utils.doNothing("ContactsCacheManager", " ------------------------ reload cost5 "
                + (System.currentTimeMillis() - t1));
        long t = System.currentTimeMillis();
        updateSortWeights();
        Intent mIntent = new Intent("com.qihoo360.messager.action.refreshbra");
        context.sendBroadcast(mIntent);
        Utils.doNothing("ContactsCacheManager", " ------------------------ reload cost6 "
                + (System.currentTimeMillis() - t));
    }

    /**
     * Sets each item's sortweight from its number while holding the allItems lock, so it does not
     * overlap a search or a rebuild.
     */
    public void updateSortWeights() {
        synchronized (allItems) {
            for (NameItem item : (LinkedList<NameItem>) allItems) {
                item.sortweight = LocalContactLoader.getSortWeight(context, item.number, true);
            }
        }
    }
}
