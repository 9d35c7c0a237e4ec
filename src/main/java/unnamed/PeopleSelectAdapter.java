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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class PeopleSelectAdapter extends BaseAdapter implements SectionIndexer,
		HeaderPositionCallback {

	private final LayoutInflater inflater;

	public PeopleSelectAdapter(MessageForwardActivity paramContext,
			Context context) {
		super();
		this.activity = paramContext;
		this.inflater = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		// The loader thread is stored on the activity and started before any row is bound, so it
		// is already running when getView calls addRequest.
		paramContext.imageLoader = new ImageLoaderThread(paramContext);
		paramContext.imageLoader.setName("PeopleSelectActivity_LoaderThread");
		paramContext.imageLoader.start();
	}

	/**
	 * Returns 0 for a negative position or a missing section. It returns 1 past the last section
	 * or when the next row shares the section, and 2 on the last row before a new section. For
	 * example, with sections starting at rows 0 and 5, row 4 gives 2.
	 */
	@Override
	public int getHeaderPosition(int paramInt) {
		if (paramInt < 0) {
			return 0;
		}
		int code = getSectionForPosition(paramInt);
		if (code < 0)
			return 0;
		if (code >= getSections().length) {
			return 1;
		}

		if (getSectionForPosition(paramInt + 1) > code) {
			return 2;
		}
		return 1;
	}

	@Override
	public void bindHeader(View view, int paramInt1, int paramInt2) {
		TextView tv = (TextView) view.getTag();
		if (tv == null) {
			tv = (TextView) view.findViewById(R.id.header_text);
			view.setTag(tv);
		}
		String str = null;
		int code = getSectionForPosition(paramInt1);
		if (code >= 0) {
			str = getSections()[code].toString();
		}
		if (!TextUtils.isEmpty(str)) {
			tv.setText(str);
		}
	}

	public void release() {
	}

	@Override
	public int getCount() {
		return this.activity.displayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return this.activity.displayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getPositionForSection(int section) {
		return MessageForwardActivity.getSectionIndex(activity).getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return MessageForwardActivity.getSectionIndex(activity).getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() {
		return MessageForwardActivity.getSectionIndex(activity).getSections();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BuddyViewHolder holder;
		View view;
		if (convertView == null) {
			view = this.inflater.inflate(R.layout.addbuddy_item, parent, false);
			holder = new BuddyViewHolder(this.activity);
			LoadRequest request = new LoadRequest(this.activity);
			request.imageView = ((ImageView)view.findViewById(R.id.cnci_buddy_photo));
			holder.photoHolder = request;
			holder.contactHeader = view.findViewById(R.id.contact_header);
			holder.headerText = ((TextView)view.findViewById(R.id.header_text));
			holder.buddyName = ((TextView)view.findViewById(R.id.buddy_name));
			holder.buddyNameDesc = ((TextView)view.findViewById(R.id.buddy_name_desc));
			holder.checkBox = ((CheckBox)view.findViewById(R.id.cnci_ckb));
			holder.xmppIndicator = ((ImageView)view.findViewById(R.id.xmpp_buddy_indicator));
			holder.onOffLineIcon = ((ImageView)view.findViewById(R.id.iv_on_off_line));
			view.setTag(holder);			
		} else {
			holder = (BuddyViewHolder)convertView.getTag();
			view = convertView;
		}
		
		if (MessageForwardActivity.getContactsList(this.activity).isItemChecked(position)) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		
		ContactProfile contact = (ContactProfile)this.activity.displayItems.get(position);
		
		// The display label is the buddy-cache key. On a miss, the request fields are cleared so a
		// recycled row does not load the previous buddy's photo.
		BuddyRecord buddy = (BuddyRecord)ChatDataStore.buddyCache.get(contact.displayLabel);
		
		if (buddy != null) {
			holder.photoHolder.flags = buddy.id;
			holder.photoHolder.avatarPath = buddy.photoPath;
			holder.photoHolder.accountName = buddy.accountName;
			holder.photoHolder.phoneNumber = buddy.phoneMd5;
		} else {
			holder.photoHolder.flags = 0;
			holder.photoHolder.avatarPath = null;
			holder.photoHolder.accountName = null;
			holder.photoHolder.phoneNumber = null;
		}
		
		holder.buddyNameDesc.setVisibility(View.VISIBLE);
		String name = contact.name;
		holder.buddyName.setText(name);
		holder.buddyName.setTag(name);
		String label = contact.displayLabel;
		holder.buddyNameDesc.setText(label);
		holder.buddyNameDesc.setTag(label);
		
		// An empty label hides the description line and switches the key for the indicator and
		// photo lookups to the contact's tag.
		if (TextUtils.isEmpty(label)) {
			holder.buddyNameDesc.setVisibility(View.GONE);
			label = (String)contact.tag;
		} else {
			holder.buddyNameDesc.setVisibility(View.VISIBLE);
		}
		
		//xmpp buddy icon
		BuddyRecord labelBuddy = (BuddyRecord)ChatDataStore.buddyCache.get(label);
		// A known buddy shows the indicator, and the online icon appears only for type 1;
		// otherwise the icon is INVISIBLE and keeps its space. An unknown key hides the indicator
		// with GONE.
		if (labelBuddy != null) {
			holder.xmppIndicator.setVisibility(View.VISIBLE);
			if (labelBuddy.type == 1) {
				holder.onOffLineIcon.setVisibility(View.VISIBLE);
			} else {
				holder.onOffLineIcon.setVisibility(View.INVISIBLE);
			}
		} else {
				holder.onOffLineIcon.setVisibility(View.INVISIBLE);
				holder.xmppIndicator.setVisibility(View.GONE);
		}
			
		// The header shows only on the first row of its section, and only when the trimmed title
		// is non-empty.
		int sectionIndex = this.getSectionForPosition(position);
		
		if (this.getPositionForSection(sectionIndex) == position) {
			String header = this.getSections()[sectionIndex].toString().trim();
			if (!TextUtils.isEmpty(header)) {
				holder.headerText.setText(header);
				holder.contactHeader.setVisibility(View.VISIBLE);
			} else {
				holder.contactHeader.setVisibility(View.GONE);
			}
		} else {
			holder.contactHeader.setVisibility(View.GONE);
		}
		// The default photo is set first, so a recycled row never shows the previous contact's
		// picture.
		holder.photoHolder.imageView.setImageResource(R.drawable.photo_big);
		CacheEntry entry = (CacheEntry) ActivityImagePoolBase.imageCache.get(label);
		// An entry in any state other than 2 is left alone, with the default image and no request.
		// A state-2 entry with a live bitmap shows that bitmap. A missing entry, or a state-2
		// entry whose bitmap reference was cleared, queues the row's request on the loader thread.
		if ((entry != null) && (entry.state != 2 || entry.bitmapRef.get() != null)) {
			if (entry.state == 2) {
				Bitmap bitmap = (Bitmap)entry.bitmapRef.get();
				holder.photoHolder.imageView.setImageBitmap(bitmap);
			}
		} else {
			this.activity.imageLoader.addRequest(holder.photoHolder);
		}
		
		return view;
	}

	final MessageForwardActivity activity;
}
