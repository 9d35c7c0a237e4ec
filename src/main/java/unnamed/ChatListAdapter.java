/*
 * Fills the rows of a chat-thread list from a database cursor. newView inflates a row and stores
 * its child views in a ChatListViewHolder kept as the row's tag. bindView reads one ThreadRecord
 * and looks up the contact and buddy caches by the thread's phone number. From these it sets the
 * unread badge, time, name, last-message preview and avatar. It also leaves the buddy, phone
 * number and a state code in view tags, and ChatListContextMenuListener reads these back. Avatar
 * loads go through a loader thread that the constructor starts on the ChatList.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class ChatListAdapter extends CursorAdapter {

	final ChatList  list;
	private final LayoutInflater inflater;

	/**
	 * Each construction creates, names and starts a new loader thread and stores it in
	 * list.imageLoader, replacing any thread reference held there before.
	 */
	public ChatListAdapter(ChatList item, Context context, Cursor cursor) {

		super(context, cursor);
		list = item;
		inflater = (LayoutInflater) list.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		list.imageLoader = new ImageLoaderThread(list);
		list.imageLoader.setName("ChatList_LoaderThread");
		list.imageLoader.start();

	}

	public void bindView(View view, Context context, Cursor cursor) {
		String msgBody = null;
		// The holder was attached in newView, so a recycled row keeps its holder and only its
		// contents change here.
		ChatListViewHolder holder = (ChatListViewHolder) view.getTag();

		ThreadRecord rec = ChatDataStore.readThread(cursor);
		
		holder.threadId = rec.id;
		holder.phoneNumber = rec.phoneNumber;

		ContactData contact = (ContactData) ContactsCacheManager.entriesByKey.get(rec.phoneNumber);
		// contactId stays -1 when the phone number has no address-book entry, and the later
		// contactId < 0 checks mean "not a saved contact".
		long contactId = -1;
		String displayName = null;
		if (contact != null) {
			displayName = contact.displayName;
			contactId = contact.personId;
		}
		if (displayName == null) {
			displayName = "";
		}

		// Counts above 9 collapse to "9+" (12 shows "9+", 3 shows "3"), and zero or negative
		// counts hide the badge.
		if (rec.unreadCount >=1) {
			holder.unreadBadge.setVisibility(View.VISIBLE);
			if (rec.unreadCount>9){
				holder.unreadBadge.setText("9+");
			}
			else{
				holder.unreadBadge.setText(String.valueOf(rec.unreadCount));
				}
		} else {
			holder.unreadBadge.setVisibility(View.GONE);
		}

		// Gives a relative, abbreviated time with minute resolution, measured against the current
		// clock at bind time.
		CharSequence timeDisplay = DateUtils.getRelativeTimeSpanString(
				rec.lastMsgTime, System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE);
		holder.timeView.setText(String.valueOf(timeDisplay));

		// State code for the context menu: 1 is a buddy without a contact, 3 is a buddy with a
		// contact, 2 is a contact without a buddy, and 5 is neither.
		int messageContentState = 0;

		BuddyRecord buddy = (BuddyRecord) (ChatDataStore.buddyCache.get(rec.phoneNumber));

		// Rows are recycled, so the photo request is cleared on every bind; otherwise values from
		// the previous row would remain.
		holder.photoRequest.accountName = "";
		holder.photoRequest.avatarPath = "";
		holder.photoRequest.phoneNumber = "";
		holder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				R.drawable.list_item_icon, 0);
		if (buddy != null) {
			// Message types 1 and 3, and any type not handled below, show the body with emotions
			// applied. Type 2 shows a placeholder for voice or image, and -1 shows the
			// empty-thread string.
			if (1 == rec.lastMsgType || 3 == rec.lastMsgType) {
				msgBody = rec.lastMsgBody;

				holder.contentView.setText(Utils.applyEmotions(list,
								msgBody, 0, msgBody.length()));
			} else if (rec.lastMsgType == 2) {
				if (rec.lastMsgFileType == 1) {
					holder.contentView.setText(R.string.voice_msg_info);
				} else if (rec.lastMsgFileType == 2) {
					holder.contentView.setText(R.string.image_msg_info);
				}
			} else if (rec.lastMsgType == -1) {
				holder.contentView.setText(R.string.thread_last_msg_empty);

			} else {
				msgBody = rec.lastMsgBody;
				holder.contentView.setText(Utils.applyEmotions(list,
								msgBody, 0, msgBody.length()));
			}

			boolean noPhone = TextUtils.isEmpty(rec.phoneNumber);
			// An empty phone number skips the image-cache lookup, and cache stays null.
			CacheEntry cache = noPhone ? null
					: ((CacheEntry) (ActivityImagePoolBase.imageCache.get(rec.phoneNumber)));

			holder.xmppIcon.setVisibility(View.VISIBLE);
			// A buddy that is not a saved contact shows its roster name, or its display name if
			// that is empty. A saved contact shows the contact name, or the roster name (null
			// turned into "") if the contact name is empty.
			if (contactId < 0) {
				if (!TextUtils.isEmpty(buddy.rosterName))
					holder.nameView.setText(buddy.rosterName);
				else
					holder.nameView.setText(buddy.displayName);
				messageContentState = 1;
			} else {
				if (!TextUtils.isEmpty(displayName))
					holder.nameView.setText(displayName);
				else
				{
					if(buddy.rosterName == null) buddy.rosterName = "";
					holder.nameView.setText(buddy.rosterName);
				}
				messageContentState = 3;
			}

			// 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the icon's space in the
			// layout.
			if (buddy.type == 1)
				holder.onlineIcon.setVisibility(0);
			else
				holder.onlineIcon.setVisibility(4);

			holder.photoRequest.accountName = buddy.accountName;
			holder.photoRequest.imageView.setImageResource(R.drawable.photo_big);

			// A cached bitmap that was already collected is queued for loading again
			if (cache != null && (cache.state != 2 || cache.bitmapRef.get() != null)) {
				// A cache entry in any other state leaves the default photo in place and queues
				// nothing.
				if(cache.state == 2){
					holder.photoRequest.imageView.setImageBitmap((Bitmap) cache.bitmapRef.get());
				}
			}else if(list.loadState != 2 && !noPhone && !TextUtils.isEmpty(buddy.photoPath)){
				holder.photoRequest.phoneNumber = rec.phoneNumber;
				holder.photoRequest.avatarPath = buddy.photoPath;
				list.imageLoader.addRequest(holder.photoRequest);
			}
		} else {
			// Without a buddy there is no presence or XMPP marker, and no avatar load is queued.
			holder.onlineIcon.setVisibility(4);
			holder.xmppIcon.setVisibility(View.GONE);
			if (rec.lastMsgType == 2) {
				if (rec.lastMsgFileType == 1) {
					holder.contentView.setText(R.string.voice_msg_info);
				} else if (rec.lastMsgFileType == 2) {
					holder.contentView.setText(R.string.image_msg_info);
				}
			} else {
				msgBody = rec.lastMsgBody;
				holder.contentView.setText(Utils.applyEmotions(list,
								msgBody, 0, msgBody.length()));
			}
			// When there is no contact, the raw phone number is shown as the name.
			if (contactId < 0)
				holder.nameView.setText(rec.phoneNumber);
			else
				holder.nameView.setText(displayName);
			holder.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.photoRequest.accountName = null;
			if (contactId < 0) {
				holder.photoRequest.imageView.setImageResource(R.drawable.photo_add_contact);
				messageContentState = 5;
			} else {
				holder.photoRequest.imageView.setImageResource(R.drawable.photo_big);
				messageContentState = 2;
			}
		}
		

		// These three tags carry the buddy, phone number and state code that
		// ChatListContextMenuListener reads on long-press.
		holder.nameView.setTag(buddy);

		holder.timeView.setTag(rec.phoneNumber);
		holder.contentView.setTag(messageContentState);

		String contactPhone = rec.phoneNumber;
		// A row with neither a buddy nor a positive contact id gets the new-contact action on its
		// photo; every other row opens the detail screen.
		if (buddy == null && contactId <= 0L) {
			holder.photoRequest.imageView
					.setOnClickListener(new NewContactClickListener(this,
							contactPhone));
		} else {
			holder.photoRequest.imageView
					.setOnClickListener(new BuddyDetailClickListener(this,
							contactId, contactPhone));
		}

	}

	/**
	 * Builds the row once per recycled view and caches its children, so bindView needs no
	 * findViewById calls.
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.chatlist_item, parent, false);

		ChatListViewHolder holder = new ChatListViewHolder(list);

		LoadRequest photoRequest = new LoadRequest(list);

		photoRequest.imageView = (ImageView) view.findViewById(R.id.iv_buddy_photo);

		holder.photoRequest = photoRequest;

		holder.unreadBadge = (TextView) view.findViewById(R.id.tv_new_chat_num);
		holder.timeView = (TextView) view.findViewById(R.id.recent_time);
		holder.nameView = (TextView) view.findViewById(R.id.buddy_name);

		holder.contentView = (TextView) view.findViewById(R.id.recent_content);
		holder.onlineIcon = (ImageView) view.findViewById(R.id.iv_Online_State);

		holder.xmppIcon = (ImageView) view.findViewById(R.id.xmpp_buddy_indicator);
		view.setTag(holder);
		return view;
	}
}
