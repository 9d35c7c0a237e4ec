/*
 * Adapter for the full contacts list, reading rows from the activity's contact list and section
 * data from DataService.sectionIndex. The constructor resets the activity's matched-key set and
 * starts a named ImageLoaderThread stored on the activity. getView queues photo LoadRequests on
 * that thread whenever no cached bitmap is usable. As a HeaderPositionCallback it returns a state
 * code 0, 1 or 2 for each position and fills the header view with the section title.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

public class ContactsAdapter extends BaseAdapter implements SectionIndexer,
		HeaderPositionCallback {
	final ContactsListActivity activity;
	
	public ContactsAdapter(ContactsListActivity activity,Context context) {
		this.activity = activity;
		inflater = (LayoutInflater) context.getSystemService("layout_inflater");
		
		ContactsListActivity.setMatchedKeys(activity, new CopyOnWriteArraySet());

		String name = "ContactsList" + "_LoaderThread";
		// Each construction replaces activity.imageLoader with a newly started thread, and rows
		// bound afterwards queue their photo requests on this one.
		activity.imageLoader = new ImageLoaderThread(activity);
		activity.imageLoader.setName(name);
		activity.imageLoader.start();
	}
	
	@Override
	public int getHeaderPosition(int position) {
		if (position < 0)
			return 0;
			
		int section = getSectionForPosition(position);

		if ( section < 0 ) 
			return 0;
		
		if ( section >= getSections().length ) 
			return 1;
		
		int nextSection = getSectionForPosition(position + 1);
		
		if ( nextSection > section )
			return 2;
		else
			return 1;
	}

	public void clearItems(){
		ContactsListActivity.getMatchedKeys(activity).clear();
	}
	

	@Override
	public void bindHeader(View header, int position, int alpha) {
		TextView headerTextView = (TextView) header.getTag();
		if (headerTextView == null) {
			headerTextView = (TextView) header.findViewById(R.id.header_text);
			header.setTag(headerTextView);
		}

		int section = getSectionForPosition(position);

		String key = null;

		if ( section >= 0 ) 
			key = getSections()[section].toString();

		if (! TextUtils.isEmpty(key)) 
			headerTextView.setText(key);
	}

	public int getCount() {
		return ContactsListActivity.getContacts(activity).size();
	}

	public Object getItem(int position) {
		return ContactsListActivity.getContacts(activity).get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public int getPositionForSection(int sectionIndex) {
		return DataService.sectionIndex.getPositionForSection(sectionIndex);
	}

	public int getSectionForPosition(int position) {
		return DataService.sectionIndex.getSectionForPosition(position);
	}

	public Object[] getSections() {
		return DataService.sectionIndex.getSections();
	}

	public View getView(final int position, View v, ViewGroup parent) {
		View rowView = null;
		ContactViewHolder holder = null;
		if ( v == null) {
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
			
			// Keep the looked-up views in the row's tag so recycled rows skip findViewById.
			rowView.setTag(holder);
		} else {
			rowView = v;
			holder = (ContactViewHolder) v.getTag();
		}
		holder.numberText.setVisibility(View.GONE);

		String name = ((ContactProfile) ContactsListActivity.getContacts(activity).get(position)).name;
		long contactId = ((ContactProfile) ContactsListActivity.getContacts(activity).get(position)).contactId;
		ConcurrentHashMap extras = ((ContactProfile) ContactsListActivity
				.getContacts(activity).get(position)).extras;
		// Each key of the contact's extras is looked up in ChatDataStore.buddyCache. The last
		// matching record becomes be, while isOnline turns 1 if any match has type 1. So for
		// matches of type 1 then 0, be is the type-0 record and the row still shows online.
		Iterator nums = extras.keySet().iterator();
		int num = extras.size();
		String number = ((ContactProfile) ContactsListActivity.getContacts(activity).get(position)).displayLabel;
		BuddyRecord be = null;
		int isOnline = 0;
		for (int i = 0; i < num; i++) {
			BuddyRecord be1 = (BuddyRecord) ChatDataStore.buddyCache
					.get(nums.next());
			if (be1 != null) {
				if (be1.type == 1) {
					isOnline = 1;
				}
				be = be1;
			}
		}
		// accountName keeps the displayed label before number is swapped for the buddy's phoneMd5.
		// The photo click listener then receives the swapped value.
		String accountName = number;
		if (be != null) {
			number = be.phoneMd5;
		}
		ImageView ivPhoto = holder.photo.imageView;
		ivPhoto.setOnClickListener(new OpenBuddyDetailListener(this, contactId, number));
		
		holder.numberText.setTag(accountName);
		holder.nameText.setText(name);
		
		// A buddy row copies id, account, avatar path and phoneMd5 into the reused LoadRequest;
		// phoneMd5 is also the image-cache key used below.
		if (be != null) {
			holder.photo.flags = be.id;
			holder.photo.accountName = be.accountName;
			holder.photo.avatarPath = be.photoPath;
			holder.buddyIndicator.setVisibility(View.VISIBLE);
			ImageView iv = holder.photo.imageView;
			iv.setTag(be);
			holder.photo.phoneNumber = be.phoneMd5;
			Utils.doNothing(TAG, "===========>>>be.type_on_off_line is "
					+ be.type);

			if (isOnline != 0) {
				holder.onlineIndicator.setVisibility(View.VISIBLE);
			} else {
				holder.onlineIndicator.setVisibility(View.INVISIBLE);
			}
		} else {
			// A non-buddy row resets the reused LoadRequest and both indicators, so a recycled row
			// keeps neither the previous buddy's photo key nor its icons. The empty phoneNumber
			// skips photo loading below.
			ivPhoto.setTag(null);
			holder.buddyIndicator.setVisibility(View.INVISIBLE);
			holder.onlineIndicator.setVisibility(View.INVISIBLE);
			holder.photo.flags = -1;
			holder.photo.accountName = null;
			holder.photo.phoneNumber = "";
			holder.nameText.setTag(name);
		}
		
		int section = getSectionForPosition(position);
		// The header shows only on the first position of its section, and only when the trimmed
		// title is not empty.
		if (getPositionForSection(section) == position) {
			String title = getSections()[section].toString().trim();
			if (! TextUtils.isEmpty(title)) {
				holder.headerText.setText(title);
				holder.header.setVisibility(View.VISIBLE);
			} else{
				holder.header.setVisibility(View.GONE);
			}
		} else {
			holder.header.setVisibility(View.GONE);
		}
		
		
		// The placeholder is set first so a recycled row never shows an old photo. A cache entry
		// in state 2 with a live bitmap is shown at once, and an entry in any other state is left
		// alone. A missing entry, or a state-2 entry whose bitmap reference was cleared, queues
		// the request on the loader thread.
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
	private final LayoutInflater inflater;

	final static String TAG = "ContactsList";
	
}
