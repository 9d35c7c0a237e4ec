/*
 * Runs content-resolver queries asynchronously for a message list view. It puts
 * MessageQueryWorkerHandler in place as the worker, so that certain database errors on the
 * background thread are logged, and it closes each finished query's cursor.
 */
package unnamed;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.widget.ListView;

public class MessageQueryHandler extends AsyncQueryHandler {

	private final Context context;
	private final ListView listView;

	final String logTag = "MessageQueryHandler";

	public MessageQueryHandler(Context context, ListView listView) {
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
		return new MessageQueryWorkerHandler(this, looper);
	}

	@Override
	protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
		Utils.doNothing(logTag, "onQueryComplete "
				+ "----------------- token " + token + " cursor " + cursor);
		// The cursor is closed as soon as it arrives; no other code receives it.
		if (cursor != null) {
			cursor.close();
		}
	}
}
