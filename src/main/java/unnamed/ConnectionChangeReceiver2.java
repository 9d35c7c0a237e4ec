/*
 * Watches connection-change broadcasts while a single chat is open. When the state extra is 3, the
 * background client is not connected and a buddy entry is loaded, it shows a notice dialog and
 * stops the broadcast from going further.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ConnectionChangeReceiver2 extends BroadcastReceiver {

	final SingleChatDetail detail;

	public ConnectionChangeReceiver2(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.qihoo360.gaoyaguo.connectionchange")) {
			// No dialog is shown while AppEnv reports the connection as turned off.
			if (AppEnv.isConnectionTurnedOff(detail)) {
				return;
			}
			// A missing extra gives -1, which fails the check below and returns.
			int state = intent.getIntExtra(
					"com.qihoo360.gaoyaguo.extra.connectionstate",
					-1);
			if (state != 3) {
				return;
			}

			if (!BgService.client.isConnected()
					&& SingleChatDetail.getBuddyEntry(detail) != null) {
				AppEnv.showNoticeDialog(detail);

				// abortBroadcast takes effect only for ordered broadcasts; there it keeps
				// lower-priority receivers from also handling this change.
				abortBroadcast();
			}
		}
	}
}
