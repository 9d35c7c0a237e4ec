package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * How many calls the call log holds with each number; the contact search ranks by it.
 */
public class LocalContactLoader {
    private static final ConcurrentHashMap<String, Integer> callCounts = new ConcurrentHashMap<String, Integer>();
    private final Context context;

    public LocalContactLoader(Context context) {
        this.context = context;
    }

    /** The number of calls with number, or -1 while not counted; with load it is counted now. */
    public static int getCallCount(Context context, String number, boolean load) {
        if (number == null) {
            return -1;
        }
        Integer count = callCounts.get(number);
        if (count == null && load) {
            count = ContactUtils.getCallsForNumber(context, number).size();
            callCounts.put(number, count);
        }
        return count == null ? -1 : count;
    }

    public static void setCallCount(String number, int count) {
        callCounts.put(number, count);
    }

    /** The higher, the more often the number is called. */
    public static int getSortWeight(Context context, String number, boolean load) {
        return Math.max(getCallCount(context, number, load), 0);
    }

    /** Counts the whole call log again. */
    public void reloadCallLogs() {
        HashMap<String, Integer> counts = new HashMap<String, Integer>();
        Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER }, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                String number = c.getString(0);
                if (number != null) {
                    Integer count = counts.get(number);
                    counts.put(number, count == null ? 1 : count + 1);
                }
            }
            c.close();
        }
        callCounts.clear();
        callCounts.putAll(counts);
    }
}
