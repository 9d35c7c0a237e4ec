/*
 * Runs the chat screen's send-image step for the given path on an AsyncTask background thread, so
 * that work stays off the UI thread; it returns no result.
 */
package unnamed;

import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class SingleChatTask extends AsyncTask<Void, Void, Void> {

	final SingleChatDetail detail;
	final String text;

	public SingleChatTask(SingleChatDetail detail, String text) {
		this.detail = detail;
		this.text = text;
	}

	@Override
	protected Void doInBackground(Void... params) {
		SingleChatDetail.invokeSendImageFromPath(detail, text);
		return null;
	}
}
