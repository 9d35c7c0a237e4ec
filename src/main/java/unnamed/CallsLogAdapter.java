/*
 * Shows call log rows in a list and fills in contact names for their numbers on a low-priority
 * background thread. bindView reads each row from the cursor; a number it has not seen yet gets a
 * placeholder entry in the shared contact cache and a queued CallLogEntry. The first bind
 * registers a pre-draw listener, and its first callback asks the handler to start the thread one
 * second later. The thread drains the queue, looks each number up in the phone lookup table,
 * caches the result and writes a changed name, type or label back into the call log. When the
 * queue empties, the handler calls notifyDataSetChanged so the rows rebind from the cache, and
 * stopThread ends the loop.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.qihoo360.kouxin.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class CallsLogAdapter extends ResourceCursorAdapter implements ViewTreeObserver.OnPreDrawListener, Runnable {

    final String tag = "CallsLogAdapter";
    /**
     * Shared by every instance and refilled on each formatNumber call, so each result is turned
     * into a String before the buffer is reused.
     */
    private static final SpannableStringBuilder formattedNumberBuffer = new SpannableStringBuilder();
    /**
     * Phone number format type for the default locale; -1 means not read yet, and the constructor
     * resets it so each new adapter reads the current locale on its first format.
     */
    private static int formatType = -1;
    private Context context = null;

    /**
     * Queue of CallLogEntry items that bindView adds to and run drains in order on the query
     * thread; a copy-on-write list lets both threads use it without a lock.
     */
    private final CopyOnWriteArrayList pendingUpdates;
    /**
     * Read by the query thread on every loop pass and set from other threads, hence volatile.
     */
    private volatile boolean stopped;
    private boolean emptyHidden = true;
    /**
     * The loop in run keeps going only while it runs on the thread stored here, so a later
     * startThread call makes an older thread exit at its next check.
     */
    private volatile Thread queryThread;
    /**
     * Maps a number to its ContactData and is shared with the query thread, so every access locks
     * on the map. ContactData.instance stored as a value marks a number whose lookup is queued or
     * found no row.
     */
    private HashMap contactCache = null;
    private String privateNumberLabel;
    private Drawable incomingIcon;
    private Drawable outgoingIcon;
    private Drawable missedIcon;
    /**
     * Set on the first bind so that the next pre-draw pass schedules the thread start exactly
     * once.
     */
    private boolean needsPreDrawRefresh;
    private Handler handler = new CallsLogAdapterHandler(this);
    /**
     * Non-null once this adapter has registered itself as a pre-draw listener; bindView checks it
     * so registration happens only on the first bind.
     */
    public ViewTreeObserver.OnPreDrawListener preDrawListener;

    public CallsLogAdapter(Context context) {
        super(context, R.layout.callslog_list_item, null);
        this.context = context;
        privateNumberLabel = context.getString(R.string.private_num);
        if(contactCache == null){
            contactCache = new HashMap();
        }
        pendingUpdates = new CopyOnWriteArrayList();
        preDrawListener = null;
        incomingIcon = this.context.getResources().getDrawable(R.drawable.call_log_type_incoming);
        outgoingIcon = this.context.getResources().getDrawable(R.drawable.call_log_type_outgoing);
        missedIcon = this.context.getResources().getDrawable(R.drawable.call_log_type_missed);
        formatType = -1;
    }

    /**
     * Runs on the query thread for one dequeued entry. A real cached contact skips the lookup.
     * Otherwise the phone lookup URI is queried, and columns 0 to 4 of the first row fill a new
     * ContactData that replaces the placeholder in the cache. A refresh message goes out only when
     * the queue is empty, so a burst of lookups causes one redraw after the last of them.
     */
    private void loadCallerInfo(CallLogEntry entry) {
        ContactData info = getCachedInfo(entry.number);
        if (info != null && info != ContactData.instance) {
            if (pendingUpdates.isEmpty()) {
                handler.sendEmptyMessage(1);
            }
        } else {
            Uri uri = ContactUtils.getPhoneLookupUri(entry.number);
            Cursor c = context.getContentResolver().query(uri, ContactUtils.getPhoneLookupProjection(), null, null, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    info = new ContactData();
                    info.personId = c.getLong(0);
                    info.displayName = c.getString(1);
                    info.type = c.getInt(2);
                    info.number = c.getString(3);
                    info.label = c.getString(4);
                    info.photoUri = null;
                    synchronized (contactCache) {
                        contactCache.put(entry.number, info);
                    }
                    if (pendingUpdates.isEmpty()) {
                        handler.sendEmptyMessage(1);
                    }
                }
                c.close();
            }
        }

        // When the lookup found no row, info is still the placeholder from the cache, or null if
        // clearCache ran in the meantime, and then nothing is written.
        if (info != null) {
            updateCallLogEntry(entry, info);
        }
    }

    /**
     * Writes the looked-up display name, type and number into the call log's name, numbertype and
     * numberlabel columns of every row with this number, but only when one of them differs from
     * what the row held. entry.location and entry.duration carry the row's cached label and type,
     * as enqueueUpdate set them.
     */
    private void updateCallLogEntry(CallLogEntry entry, ContactData info) {
        if (!TextUtils.equals(entry.name, info.displayName) || !TextUtils.equals(entry.location, info.number) || entry.duration != info.type) {
            ContentValues values = new ContentValues(3);

            values.put("name", info.displayName);
            values.put("numbertype", Integer.valueOf(info.type));
            values.put("numberlabel", info.number);
            // Disk I/O, full-disk and corrupt-database errors are logged and the update is
            // dropped; the rows keep their old cached values while the lookup stays in the cache.
            try {
                this.context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                        "number=?", new String[] { entry.number });
            } catch (SQLiteDiskIOException sqle) {
                Log.w(tag, "Exception while updating call info", sqle);
            } catch (SQLiteFullException sqle) {
                Log.w(tag, "Exception while updating call info", sqle);
            } catch (SQLiteDatabaseCorruptException sqle) {
                Log.w(tag, "Exception while updating call info", sqle);
            }
        }
    }

    /**
     * Packs a row's number, cursor position and cached call-log name, type and label into a
     * CallLogEntry for the query thread. The position goes into type and the cached type into
     * duration, which updateCallLogEntry reads back.
     */
    private void enqueueUpdate(String number, int pos, String callLogName, int callLogType, String callLogLocation) {
        CallLogEntry entry = new CallLogEntry();
        entry.number = number;
        entry.type = pos;
        entry.name = callLogName;
        entry.duration = callLogType;
        entry.location = callLogLocation;

        pendingUpdates.add(entry);
    }

    /**
     * Returns an empty string for null or empty input. Otherwise it formats through the shared
     * buffer, using the format type for the default locale, which is read once and kept in
     * formatType.
     */
    private String formatNumber(String str) {
        String result;
        if (TextUtils.isEmpty(str)) {
            result = "";
        } else {
            if (formatType == -1) {
                Locale current = Locale.getDefault();
                formatType = PhoneNumberUtils.getFormatTypeForLocale(current);
            }
            formattedNumberBuffer.clear();
            formattedNumberBuffer.append(str);
            PhoneNumberUtils.formatNumber(formattedNumberBuffer, formatType);
            result = formattedNumberBuffer.toString();
        }
        return result;
    }

    /**
     * Returns the cached ContactData, the placeholder for a number that is still queued, or null
     * for a number never bound or dropped by clearCache.
     */
    public ContactData getCachedInfo(String number) {
        synchronized (contactCache) {
            return (ContactData) contactCache.get(number);
        }
    }

    /**
     * Lookups run at the lowest priority, so they give way to UI work.
     */
    public void startThread() {
        stopped = false;
        // Each call makes a new thread and replaces queryThread, so any earlier loop stops at its
        // next condition check.
        queryThread = new Thread(this);
        queryThread.setPriority(Thread.MIN_PRIORITY);
        queryThread.start();
    }

    public void setEmptyHidden(boolean value) {
        emptyHidden = value;
    }

    /**
     * Sets the flag the loop checks and interrupts its one-second sleep, so the thread exits
     * without waiting out the sleep.
     */
    public void stopThread() {
        stopped = true;
        if (queryThread != null)
            queryThread.interrupt();
    }

    /**
     * Reads from the call log cursor the number (column 1), date (2), call type (4), cached name,
     * type and label (5 to 7) and, on newer SDKs, a call count (8).
     */
    public void bindView(View view, Context context, Cursor cursor) {
        DetailViewHolder holder = (DetailViewHolder) view.getTag();
        String number = cursor.getString(1);
        String cacheName = cursor.getString(5);
        int cacheType = cursor.getInt(6);
        String cacheNumber = cursor.getString(7);
        // A number that Utils.isInvalidPhoneNumber rejects gets the private-number label and no
        // lookup.
        if (Utils.isInvalidPhoneNumber(number)) {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(privateNumberLabel);
            holder.numberView.setVisibility(View.GONE);
        } else {
            ContactData cache = getCachedInfo(number);
            // On a first sighting, the placeholder goes into the cache before queuing, so later
            // binds of the same number do not queue it again.
            if (cache == null) {
                cache = ContactData.instance;
                synchronized (contactCache) {
                    contactCache.put(number, cache);
                }
                enqueueUpdate(number, cursor.getPosition(), cacheName, cacheType, cacheNumber);
            } else if (cache != ContactData.instance) {
                if(!TextUtils.equals(cache.displayName, cacheName) || cache.type != cacheType || !TextUtils.equals(cache.number, cacheNumber)){
                    enqueueUpdate(number, cursor.getPosition(), cacheName, cacheType, cacheNumber);
                }
                // photoUri holds the formatted label, computed once per cache entry.
                if (cache.photoUri == null) {
                    cache.photoUri = formatNumber(cache.label);
                }
            }

            String name= cache.displayName;
            int type = cache.type;

            // Falls back to the call log's own cached name when the cache entry has no display
            // name.
            if( TextUtils.isEmpty(name) && !TextUtils.isEmpty(cacheName)){
                name = cacheName;
            }
            if (!TextUtils.isEmpty(name)) {
                holder.nameView.setText(name);
            } else {
                // From here on, number holds the formatted form, and the location lookup and
                // call-count steps below receive that form.
                number = formatNumber(number);
                holder.nameView.setText(number);
            }
            String phoneLocation = PhoneLocationLookup.lookupPhoneLocation(context, number);
            // Without a location and without a name, the number already sits in the name line, so
            // the second line is hidden. With a name, the second line shows the number. With a
            // location, it shows the location alone or the number, a space and the location.
            if (phoneLocation == null) {
                if (TextUtils.isEmpty(name)) {
                    holder.numberView.setVisibility(View.GONE);
                } else {
                    holder.numberView.setVisibility(View.VISIBLE);
                    holder.numberView.setText(number);
                }
            } else {
                holder.numberView.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(name)) {
                    holder.numberView.setText(phoneLocation);
                } else {
                    holder.numberView.setText(number + " " + phoneLocation);
                }
            }
        }


        // A negative count means LocalContactLoader has none for this number. The count then comes
        // from cursor column 8 when SyncFlags.sdkVersion is above 3, or from counting
        // ContactUtils.getCallsForNumber, and a non-negative result is stored back for later
        // binds.
        int numberCount = LocalContactLoader.getCallCount(context, number, false);
        if (numberCount < 0) {
            if (SyncFlags.sdkVersion > 3) {
                numberCount = cursor.getInt(8);
            } else {
                List calls = ContactUtils.getCallsForNumber(context, number);
                if (calls != null)
                    numberCount = calls.size();
            }
            if (numberCount >= 0) {
                LocalContactLoader.setCallCount(number, numberCount);
            }

        }

        // Only repeat numbers get a count suffix: 3 calls show " (3)", while a count of 0 or 1
        // shows nothing.
        if (numberCount > 1) {
            holder.locationView.setText(" (" + numberCount + ")");
        } else {
            holder.locationView.setText("");
        }
        int type = cursor.getInt(4);
        long date= cursor.getLong(2);
        // Relative time in abbreviated form with minute resolution, measured against the clock at
        // bind time.
        holder.timeView.setText(DateUtils.getRelativeTimeSpanString(date, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE));

        // Set the icon
        switch (type) {
            // Any other call type leaves whatever icon the recycled view already showed.
            case CallLog.Calls.INCOMING_TYPE:
                holder.iconView.setImageDrawable(incomingIcon);
                break;
            case CallLog.Calls.OUTGOING_TYPE:
                holder.iconView.setImageDrawable(outgoingIcon);
                break;
            case CallLog.Calls.MISSED_TYPE:
                holder.iconView.setImageDrawable(missedIcon);
                break;
        }

        // Only the first bind registers the pre-draw listener; preDrawListener stays set
        // afterwards, so later binds skip this step.
        if(preDrawListener == null){
            needsPreDrawRefresh = true;
            preDrawListener = this;
            view.getViewTreeObserver().addOnPreDrawListener(this);
        }
    }

    /**
     * Empties the cache so every number is queued for lookup again when its row next binds;
     * DialerRefreshReceiver calls this when contacts change.
     */
    public void clearCache() {
        if(contactCache != null) {
            synchronized (contactCache) {
                contactCache.clear();
            }
        }
    }

    /**
     * Reports empty only after setEmptyHidden(false), so the list's empty view stays hidden until
     * the query handler delivers its first result.
     */
    public boolean isEmpty() {
        return !emptyHidden && super.isEmpty();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup root) {
        // Keeps the five child views in a DetailViewHolder tag so that bindView avoids
        // findViewById on each bind.
        View view = super.newView(context, cursor, root);
        DetailViewHolder viewHolder = new DetailViewHolder();
        viewHolder.nameView = (TextView)view.findViewById(R.id.line1);
        viewHolder.numberView = (TextView)view.findViewById(R.id.line2);
        viewHolder.locationView = (TextView)view.findViewById(R.id.call_log_count);
        viewHolder.timeView = (TextView)view.findViewById(R.id.date);
        viewHolder.iconView = (ImageView)view.findViewById(R.id.call_type_icon);
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Runs on every pre-draw, but only the first one after a bind that set needsPreDrawRefresh
     * sends message 2, which starts the query thread one second later. Returning true lets the
     * draw go ahead.
     */
    public boolean onPreDraw() {
        if (needsPreDrawRefresh) {
            handler.sendEmptyMessageDelayed(2, 1000L);
            needsPreDrawRefresh = false;
        }
        return true;
    }

    /**
     * Loops until it is stopped or replaced: it takes the oldest queued entry and looks it up, or
     * sleeps one second when the queue is empty. An interrupt only cuts the sleep short, and the
     * loop condition then decides whether to continue.
     */
    public void run() {
        while (!stopped && queryThread == Thread.currentThread()) {
            if (pendingUpdates.size() > 0) {
                CallLogEntry entry = (CallLogEntry) pendingUpdates.remove(0);
                if (entry != null)
                    loadCallerInfo(entry);
            } else {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ie) {
                }
            }
        }
    }


}
