package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

/**
 * The contacts were reloaded: the threads show their names again. Bursts collapse into one
 * refresh.
 */
public class ChatListRefreshReceiver extends BroadcastReceiver {
	final ChatList chatList;

	public ChatListRefreshReceiver(ChatList chatList) {
		this.chatList = chatList;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("com.qihoo360.messager.action.refreshbra".equals(intent.getAction())) {
			ChatList.getHandler(chatList).removeMessages(0);
			ChatList.getHandler(chatList).sendEmptyMessage(0);
		}
	}
}
