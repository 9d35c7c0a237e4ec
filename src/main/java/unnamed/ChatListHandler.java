/*
 * Refreshes the ChatList contacts on every message, whatever its code; senders post code 0 after
 * removing any pending one.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ChatListHandler extends Handler {

	final ChatList chatList;

	public ChatListHandler(ChatList chatList2) {
		chatList = chatList2;
	}

	@Override
	public void handleMessage(Message msg) {

		ChatList.refreshContacts(chatList);
	}

}
