/*
 * Runs call log queries off the main thread and hands each finished cursor to the list's
 * CallsLogAdapter. AsyncQueryHandler asks createHandler for its worker handler. The override wraps
 * the library's own worker in a CallsLogWorkerHandler, which reaches that worker through
 * createWorkerHandler.
 */
package unnamed;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

public class CallsLogQueryHandler extends AsyncQueryHandler {
    private final Context context;
    private final ListView listView;
    final String tag = "CallsLogQueryHandler";

    public CallsLogQueryHandler(Context context, ListView listView) {
        super(context.getContentResolver());
        this.context = context;
        this.listView = listView;
    }

    /** The library's own worker, which the worker handler hands each request to. */
    Handler createWorkerHandler(Looper looper) {
        return super.createHandler(looper);
    }

    @Override
    protected Handler createHandler(Looper looper) {
        return new CallsLogWorkerHandler(this, looper);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Utils.doNothing(tag, "onQueryComplete ----------------- token " + token + " cursor " + cursor);
        // Results for token 0 are dropped; any other token expects the requesting activity as the
        // cookie.
        if (token == 0) {
            // do nothing
        } else {
            Activity activity = (Activity)cookie;
            // A missing or finishing activity has no use for the cursor, so it is closed here.
            // Otherwise the adapter takes the cursor, closing the one it held, and its empty view
            // may now show.
            if ((activity == null) || (activity.isFinishing())) {
                if (cursor != null)
                    cursor.close();
            } else {
                CallsLogAdapter adapter = (CallsLogAdapter)listView.getAdapter();
                adapter.setEmptyHidden(false);
                adapter.changeCursor(cursor);
            }
        }
    }

}
