/*
 * Opens the single-chat screen for the tapped row, using the phone number and thread id read from
 * the adapter's cursor.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.ui.singlechat.ChatList;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatListItemClickListener implements
		android.widget.AdapterView.OnItemClickListener {

	final ChatList chatList;

	public ChatListItemClickListener(ChatList chatList2) {
		chatList = chatList2;
	}

	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Cursor cursor = ChatList.getAdapter(chatList).getCursor();
		// With no cursor the tap is ignored. Otherwise the shared adapter cursor is moved to the
		// tapped row before it is read.
		if (cursor != null) {
			cursor.moveToPosition(position);
			ThreadRecord rec = ChatDataStore.readThread(cursor);
			Intent intent = new Intent(chatList, SingleChatDetail.class);
			// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
			intent.setFlags(0x10000000);
			intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber",
					rec.phoneNumber);
			intent.putExtra("com.qihoo360.gaoyaguo.extra.thread_id",
					rec.id);
			chatList.startActivity(intent);
		}
	}

}
