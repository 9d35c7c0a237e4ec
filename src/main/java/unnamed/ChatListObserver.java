/*
 * For each content change, drops any pending message 0 on the ChatList handler and posts a new
 * one, so several changes before the handler runs lead to one refresh.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ChatListObserver extends ContentObserver {

	final ChatList chatList;

	public ChatListObserver(ChatList chatList2, Handler handler) {
		// The callbacks run on the Handler passed in here.
		super(handler);
		chatList = chatList2;
	}

	public void onChange(boolean selfChange) {
		ChatList.getHandler(chatList).removeMessages(0);
		ChatList.getHandler(chatList).sendEmptyMessage(0);
	}

}
