/*
 * Adapter for search results. Rows come from a list of NameItem that replaceItems refills
 * wholesale, and each row shows name and number using the same layout and view holder as
 * ContactsAdapter. The number is looked up directly in ChatDataStore.buddyCache to mark buddy and
 * online state. Photos come from the shared image cache or are queued on the activity's
 * imageLoader.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.LinkedList;
import java.util.List;

public class SmartContactsAdapter extends BaseAdapter {

	final ContactsListActivity activity;
	
	public SmartContactsAdapter(ContactsListActivity activity,Context context,final ContactsCacheManager cacheManager) {
		this.activity = activity;
		items = new LinkedList();
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		this.cacheManager = cacheManager;
	}
	
	public void clearItems() {
		if (items != null) {
			items.clear();
		}
	}
	
	/**
	 * Clears and then copies, so the adapter keeps its own list and later changes to the argument
	 * do not show. Callers still need notifyDataSetChanged.
	 */
	public void replaceItems(List items) {
		this.items.clear();
		this.items.addAll(items);
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View v, ViewGroup parent) {
		ContactViewHolder holder = null;
		View rowView = null;
		if (v == null) {
			rowView = inflater.inflate(R.layout.contacts_item, parent, false);
			holder = new ContactViewHolder(activity);
			LoadRequest lr = new LoadRequest(activity);
			ImageView iv = (ImageView) rowView.findViewById(R.id.contact_photo);
			lr.imageView = iv;
			holder.photo = lr;
			holder.header = rowView.findViewById(R.id.contact_header);
			holder.onlineIndicator = (ImageView) rowView.findViewById(R.id.iv_on_off_line);
			holder.headerText = (TextView) rowView.findViewById(R.id.header_text);
			holder.nameText = (TextView) rowView.findViewById(R.id.contact_name);
			holder.numberText = (TextView) rowView.findViewById(R.id.contact_number);
			holder.buddyIndicator = (ImageView)rowView.findViewById(R.id.xmpp_buddy_indicator);
			
			rowView.setTag(holder);
		} else {
			rowView = v;
			holder = (ContactViewHolder) v.getTag();
		}
		// Search rows never show a section header, and unlike the full list their number line is
		// always visible.
		holder.header.setVisibility(View.GONE);
		// The background is set only when SyncFlags.sdkVersion is above 3; otherwise the layout's own
		// background stays.
		if(SyncFlags.sdkVersion > 3){
			rowView.setBackgroundResource(R.drawable.list_item_bg);
		}
		NameItem nameItem = (NameItem) items.get(position);
		String name = nameItem.name;
		String number = nameItem.number;
		
		holder.nameText.setText(name);
		holder.nameText.setTag(name);
		holder.numberText.setVisibility(View.VISIBLE);
		// An empty or null number displays the has_no_number string, but the raw value still goes
		// into the tag and the buddy lookup.
		if(TextUtils.isEmpty(number)){
			holder.numberText.setText(R.string.has_no_number);
		}else{
			holder.numberText.setText(number);
		}
		holder.numberText.setTag(number);
		// Unlike ContactsAdapter, the buddy is found by the displayed number alone, and online
		// state comes from that one record's type.
		BuddyRecord be = (BuddyRecord)ChatDataStore.buddyCache.get(number);
		long personid = nameItem.personid;
		ImageView ivPhoto = holder.photo.imageView;
		ivPhoto.setOnClickListener(new PersonDetailClickListener(this, personid, number));
		if (be != null) {
			holder.photo.flags = be.id;
			holder.photo.accountName = be.accountName;
			holder.photo.avatarPath = be.photoPath;
			holder.buddyIndicator.setVisibility(View.VISIBLE);
			ImageView iv = holder.photo.imageView;
			iv.setTag(be);
			holder.photo.phoneNumber = be.phoneMd5;
			if(be.type == 1){
				holder.onlineIndicator.setVisibility(View.VISIBLE);
			}else{
				holder.onlineIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			// Clearing phoneNumber is what stops the photo lookup below for rows without a buddy.
			holder.buddyIndicator.setVisibility(View.INVISIBLE);
			ivPhoto.setTag(null);
			holder.photo.phoneNumber = "";
			holder.onlineIndicator.setVisibility(View.INVISIBLE);
		}
		
		// Same photo path as ContactsAdapter: the placeholder goes first, then a cached state-2
		// bitmap if it is still referenced. Other states leave the photo unchanged; otherwise the
		// request is queued.
		holder.photo.imageView.setImageResource(R.drawable.photo_big);
		if (!TextUtils.isEmpty(holder.photo.phoneNumber)) {
			CacheEntry localObject = (CacheEntry) ActivityImagePoolBase.imageCache
					.get(holder.photo.phoneNumber);
			if (localObject != null
					&& (localObject.state != 2 || localObject.bitmapRef.get() != null)) {
				if (localObject.state == 2) {
					Bitmap bitmap = (Bitmap) localObject.bitmapRef.get();
					holder.photo.imageView.setImageBitmap(bitmap);
				}
			} else {
				activity.imageLoader.addRequest(holder.photo);
			}
		}
		return rowView;
	}
	
	/**
	 * Public list whose elements getView casts to NameItem.
	 */
	public List items;
	
	final String tag = "SmartContactsAdapter";
	
	private final LayoutInflater inflater;
	
	private final ContactsCacheManager cacheManager;
}
