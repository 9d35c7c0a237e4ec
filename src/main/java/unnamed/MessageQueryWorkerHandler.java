/*
 * Wraps the standard AsyncQueryHandler worker. Each message on the worker looper is passed to the
 * library's own handler, and SQLite disk I/O, disk-full and corruption errors are logged as
 * warnings instead of ending the worker thread.
 */
package unnamed;

import android.os.Handler;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteFullException;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class MessageQueryWorkerHandler extends Handler {
	private final Handler worker;

	final MessageQueryHandler owner;

	public MessageQueryWorkerHandler(MessageQueryHandler handler, Looper looper) {
		// WorkerHandler is protected inside AsyncQueryHandler, so the owning handler builds it.
		super(looper);
		// The inner worker is built on this same looper, so handleMessage runs it synchronously on
		// the same thread.
		worker = handler.createWorkerHandler(looper);
		owner = handler;
	}

	@Override
	public void handleMessage(Message msg) {
		// Other exceptions still propagate.
		try {
			worker.handleMessage(msg);
		} catch (SQLiteDiskIOException e) {
			Log.w("MessageQueryHandler",
					"Exception on background worker thread", e);
		} catch (SQLiteFullException e) {
			Log.w("MessageQueryHandler",
					"Exception on background worker thread", e);
		} catch (SQLiteDatabaseCorruptException e) {
			Log.w("MessageQueryHandler",
					"Exception on background worker thread", e);
		}
	}
}
