/*
 * Listens for presence-changed broadcasts and refreshes the buddy's presence on the chat screen
 * only when the changed number equals the open chat's number.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class PresenceChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.qihoo360.gaoyaguo.presence_changed")) {
			String phoneNumber = intent
					.getStringExtra("com.qihoo360.gaoyaguo.extra.presence_changed_number");
			// A chat without a phone number never matches, and a null extra fails equals.
			if (SingleChatDetail.getPhoneNumber(detail) != null
					&& SingleChatDetail.getPhoneNumber(detail).equals(
							phoneNumber)) {
				SingleChatDetail.invokeUpdateBuddyPresence(detail);
			}
		}
	}

	final SingleChatDetail detail;

	public PresenceChangeReceiver(SingleChatDetail detail) {
		this.detail = detail;
	}
}
