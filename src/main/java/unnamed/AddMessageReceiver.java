/*
 * Receives the add-message broadcast for an open single-chat screen and switches that screen's
 * auto-scroll on through invokeSetAutoScroll.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class AddMessageReceiver extends BroadcastReceiver {

	final SingleChatDetail detail;

	public AddMessageReceiver(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action reaching this receiver is ignored.
		if (intent.getAction().equals(
				"com.qihoo360.gaoyaguo.bgservice.addmessage")) {
			intent.getIntExtra("com.qihoo360.gaoyaguo.extra.thread_id", 0);
			SingleChatDetail.invokeSetAutoScroll(detail, true);
		}
	}
}
