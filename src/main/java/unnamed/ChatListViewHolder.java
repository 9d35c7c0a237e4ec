/*
 * Holds the child views and per-row data of a chat row. newView creates it and stores it as the
 * row's tag, bindView refills it, and the context menu listener reads it through that tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ChatListViewHolder {
	final ChatList list;
	public ImageView onlineIcon;
	public ImageView xmppIcon;
	public TextView unreadBadge;
	public TextView nameView;
	public TextView contentView;
	public TextView timeView;
	public LoadRequest photoRequest;
	/**
	 * threadId and phoneNumber start empty and are overwritten on every bind.
	 */
	public int threadId;
	public String phoneNumber;

	public ChatListViewHolder(ChatList chatList)
	{
		list = chatList;
		threadId = 0;
		phoneNumber = null;
	}
}
