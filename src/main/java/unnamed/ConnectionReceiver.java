/*
 * Triggers a ChatList refresh for three broadcast actions: a connection change whose state extra
 * is 1, a logout, or a presence change. Each one removes any pending message 0 before posting a
 * new one, so bursts of broadcasts lead to one refresh.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ConnectionReceiver extends BroadcastReceiver {

	final ChatList chatList;

	private ConnectionReceiver(ChatList chatList2) {
		super();
		chatList = chatList2;
	}

	// Entry point used by ChatList to reach the private constructor
	public ConnectionReceiver(ChatList chatList2, ChatListAccessMarker marker) {
		this(chatList2);
	}


	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.qihoo360.gaoyaguo.connectionchange")) {
			// A missing state extra reads as 0, so it causes no refresh.
			int state = intent.getIntExtra("com.qihoo360.gaoyaguo.extra.connectionstate", 0);
			if (state == 1) {
				ChatList.getHandler(chatList).removeMessages(0);
				ChatList.getHandler(chatList).sendEmptyMessage(0);
			}
		} else if (action.equals("com.qihoo360.gaoyaguo.message.logout")) {
			ChatList.getHandler(chatList).removeMessages(0);
			ChatList.getHandler(chatList).sendEmptyMessage(0);
		} else if (action.equals("com.qihoo360.gaoyaguo.presence_changed")) {
			ChatList.getHandler(chatList).removeMessages(0);
			ChatList.getHandler(chatList).sendEmptyMessage(0);
		}
	}

}
