/*
 * Sits on the query worker's looper and passes each message straight to the library's worker
 * handler, calling its handleMessage directly instead of posting. Disk I/O, full-disk and
 * corrupt-database errors from a query are logged and swallowed, so they do not end the worker
 * thread; other exceptions still propagate.
 */
package unnamed;

import android.os.Handler;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class CallsLogWorkerHandler extends Handler {
    private final Handler worker;
    final CallsLogQueryHandler queryHandler;
    public CallsLogWorkerHandler(CallsLogQueryHandler queryHandler, Looper looper) {
        // WorkerHandler is protected inside AsyncQueryHandler, so its instance comes from the
        // query handler and each request is handed to it.
        super(looper);
        worker = queryHandler.createWorkerHandler(looper);
        this.queryHandler = queryHandler;
    }

    public void handleMessage(Message msg) {
        try {
            worker.handleMessage(msg);
        } catch (SQLiteDiskIOException sqle) {
            Log.w("CallsLogQueryHandler", "Exception on background worker thread", sqle);
        } catch (SQLiteFullException sqle) {
            Log.w("CallsLogQueryHandler", "Exception on background worker thread", sqle);
        } catch (SQLiteDatabaseCorruptException sqle) {
            Log.w("CallsLogQueryHandler", "Exception on background worker thread", sqle);
        }
    }
}
