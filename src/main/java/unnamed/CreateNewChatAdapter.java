/*
 * Adapts a list of NameItem contacts into rows of the new-chat screen. Each row is inflated once
 * and its views are cached in a ContactViewHolder3, then rebound whenever the row is reused. The
 * item's tag, a phone number, is looked up in ChatDataStore.buddyCache; a matching BuddyRecord
 * sets the indicator and online icon and fills in the avatar LoadRequest. The avatar comes from
 * ActivityImagePoolBase.imageCache when it is already loaded; otherwise the request is queued on
 * the chat's imageLoader.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

import java.util.LinkedList;
import java.util.List;

public class CreateNewChatAdapter extends BaseAdapter {
	private Context context = null;
	/**
	 * Holds NameItem objects; setItems replaces the contents in place, so this list object itself
	 * never changes.
	 */
	public List items = new LinkedList(); // NameItem
	private final LayoutInflater inflater;

	final CreateNewChat chat;

	public CreateNewChatAdapter(CreateNewChat chat, Context context) {
		this.chat = chat;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@SuppressWarnings("unchecked")
	public void setItems(List items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public int getCount() {
		return this.items.size();
	}

	/**
	 * Returns the position itself, boxed as an Integer, rather than the NameItem.
	 */
	public Object getItem(int index) {
		return index;
	}

	public long getItemId(int id) {
		return id;
	}

	public View getView(int i, View v, ViewGroup parent) {
		View curView;
		ContactViewHolder3 holder;
		if (v == null) {
			curView = inflater.inflate(R.layout.create_new_chat_item, parent,
					false);
			holder = new ContactViewHolder3(this.chat);
			LoadRequest avatarRequest = new LoadRequest(chat);
			avatarRequest.imageView = (ImageView) curView
					.findViewById(R.id.cnci_buddy_photo);
			holder.photoHolder = avatarRequest;
			holder.headerView = curView.findViewById(R.id.contact_header);

			holder.headerText = (TextView) curView
					.findViewById(R.id.header_text);
			holder.nameText = (TextView) curView.findViewById(R.id.buddy_name);
			holder.descText = (TextView) curView
					.findViewById(R.id.buddy_name_desc);

			holder.checkBox = (CheckBox) curView.findViewById(R.id.cnci_ckb);
			holder.indicator = (ImageView) curView
					.findViewById(R.id.xmpp_buddy_indicator);
			holder.onOffIcon = (ImageView) curView
					.findViewById(R.id.iv_on_off_line);
			curView.setTag(holder);
		} else {
			curView = v;
			holder = (ContactViewHolder3) curView.getTag();
		}

		// Hidden on every bind so that a recycled row never keeps them visible.
		holder.headerView.setVisibility(View.GONE);
		holder.checkBox.setVisibility(View.GONE);

		// The tag must be a String; it serves both as the buddy cache key and as the avatar
		// request's phone number.
		String item = (String) ((NameItem) items.get(i)).getTag();
		NameItem nameItem = (NameItem) items.get(i);

		String number = item;
		String name = nameItem.name;

		BuddyRecord buddy = (BuddyRecord) ChatDataStore.buddyCache.get(item);

		// Reset first so a recycled row shows the online icon only when this buddy has type 1.
		holder.onOffIcon.setVisibility(View.INVISIBLE);
		int flag = 0;
		String avatarPath = null;
		String accountName = null;
		// Without a buddy record, flags stay 0 and the account name and avatar path stay null, so
		// the load request carries only the number.
		if (buddy != null) {
			flag = buddy.id;
			accountName = buddy.accountName;
			avatarPath = buddy.photoPath;
			holder.indicator.setVisibility(View.VISIBLE);
			if (buddy.type == 1) {
				holder.onOffIcon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.indicator.setVisibility(View.GONE);

		}

		holder.photoHolder.flags = flag;
		holder.photoHolder.accountName = accountName;
		holder.photoHolder.phoneNumber = number;
		holder.photoHolder.avatarPath = avatarPath;

		if (TextUtils.isEmpty(name))
			holder.nameText.setText("");
		else {
			holder.nameText.setText(name);
		}
		// The placeholder is set before the cache check so a reused row never shows the previous
		// contact's photo while the new one loads.
		holder.photoHolder.imageView.setImageResource(R.drawable.photo_big);
	
		if (!TextUtils.isEmpty(holder.photoHolder.phoneNumber)) {
			CacheEntry entry = (CacheEntry) ActivityImagePoolBase.imageCache
					.get(holder.photoHolder.phoneNumber);
			// state 2 means loaded; a cleared reference needs a reload
			if (entry == null
					|| (entry.state == 2 && entry.bitmapRef
							.get() == null)) {
				// Queued when nothing is cached, or when a loaded entry's bitmap reference has
				// been cleared; entries in any other state are left alone and keep the
				// placeholder.
				chat.imageLoader.addRequest(holder.photoHolder);
			} else if (entry.state == 2) {
				Bitmap bmp = (Bitmap) entry.bitmapRef.get();
				holder.photoHolder.imageView.setImageBitmap(bmp);
			}
		}
		return curView;

	}
}
