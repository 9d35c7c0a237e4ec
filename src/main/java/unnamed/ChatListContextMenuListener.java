/*
 * Builds the long-press menu for a chat row. It first copies the row's buddy, phone number and
 * state code from the tags set by ChatListAdapter.bindView into the ChatList, then picks menu
 * items from them. The item ids 0 to 4 are what the menu selection sees.
 */
package unnamed;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ChatListContextMenuListener implements View.OnCreateContextMenuListener {

	final ChatList chatList;

	public ChatListContextMenuListener(ChatList chatList2) {
		chatList = chatList2;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = null;
		try {
			// If menuInfo is not an AdapterContextMenuInfo, the cast throws, the failure is
			// logged, and the menu stays empty.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Utils.doNothing("ChatList", "bad menuInfo");
			return;
		}

		ChatListViewHolder holder = (ChatListViewHolder) info.targetView
				.getTag();

		ChatList.setContact(chatList, (BuddyRecord) holder.nameView.getTag());

		ChatList.setPhoneNumber(chatList,(String) holder.timeView.getTag());
		
		// "Position" here holds the state code from bindView (1, 2, 3 or 5), not a list index.
		ChatList.setPosition(chatList,((Integer) holder.contentView.getTag()).intValue());
		// The call item is left out for state 1 (a buddy that is not a saved contact) and whenever
		// the phone number is empty.
		if (ChatList.getPosition(chatList) != 1&& !(TextUtils.isEmpty(ChatList.getPhoneNumber(chatList))))
			menu.add(
					1,
					4,
					0,
					chatList.getString(
							R.string.recentCalls_callNumber,
							ChatList.getPhoneNumber(chatList)));

		// State 5 gets no view item, states 1 and 3 get the buddy detail item, and state 2 gets
		// the contact view item.
		if (ChatList.getPosition(chatList) != 5)
			if (ChatList.getPosition(chatList) == 1
					|| ChatList.getPosition(chatList) == 3)
				menu.add(1, 1, 0, R.string.see_buddy_detail);
			else
				menu.add(1, 1, 0, R.string.menu_viewContact);

		// The invite item appears only when the row has no buddy, and the delete item is always
		// added last.
		if (ChatList.getContact(chatList) == null)
			menu.add(1, 2, 0, R.string.invite_buddy_title);
		if (ChatList.getPosition(chatList) == 5)
			menu.add(1, 3, 0, R.string.menu_new_contact);
		menu.add(1, 0, 0, R.string.delete_thread);
	}

}
