package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

/**
 * Queued messages were sent: the chat scrolls to show their new state.
 */
public class PendingChangeReceiver extends BroadcastReceiver {
	final SingleChatDetail detail;

	public PendingChangeReceiver(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.qihoo360.gaoyaguo.message.pendingchange".equals(intent.getAction())) {
			SingleChatDetail.invokeSetAutoScroll(detail, true);
		}
	}
}
