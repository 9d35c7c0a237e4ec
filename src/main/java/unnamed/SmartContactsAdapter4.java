/*
 * Lists contact search results on the BuddyList screen, one NameItem per row, using the buddy list
 * row layout and BuddyViewHolder2. setContacts copies a list into the adapter's own LinkedList
 * without notifying the view, so callers must call notifyDataSetChanged. Each row shows the item's
 * name and looks up its phone number in ChatDataStore.buddyCache: a hit supplies the avatar data
 * and online marker, a miss clears them. Avatars are queued on the BuddyList's imageLoader, which
 * BuddyListAdapter2's constructor sets up.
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
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

import java.util.LinkedList;
import java.util.List;

public class SmartContactsAdapter4 extends BaseAdapter {

    final String tag = "SmartContactsAdapter";

    private final LayoutInflater inflater;

    public List contacts;

    final BuddyList buddyList;

    public SmartContactsAdapter4(BuddyList buddyList, Context context) {
        super();
        this.buddyList = buddyList;
        contacts = new LinkedList();
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setContacts(List list) {
        // The same list object is kept; a null argument makes addAll throw after the old contents
        // are already cleared.
        contacts.clear();
        contacts.addAll(list);
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NameItem; callers wanting the item must read
        // contacts.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuddyViewHolder2 viewHolder;

        if (convertView == null) {
        	convertView = inflater.inflate(R.layout.buddylist_item, parent, false);
        	viewHolder = new BuddyViewHolder2(buddyList);
        	LoadRequest request = new LoadRequest(buddyList);
        	request.imageView = (ImageView) convertView.findViewById(R.id.contact_photo);
            viewHolder.avatar = request;   
            viewHolder.headerView = convertView.findViewById(R.id.contact_header);
            viewHolder.onlineIcon = (ImageView)convertView.findViewById(R.id.iv_on_off_line);
        	viewHolder.headerText = (TextView)convertView.findViewById(R.id.header_text);
        	viewHolder.nameText = (TextView)convertView.findViewById(R.id.contact_name);
        	viewHolder.numberText = (TextView)convertView.findViewById(R.id.contact_number);
        	convertView.setTag(viewHolder);
        } else {
        	viewHolder = (BuddyViewHolder2) convertView.getTag();
        }
        
        // Search result rows never show a section header.
        viewHolder.headerView.setVisibility(View.GONE);
        
        // The row background is applied only when SyncFlags.sdkVersion is above 3.
        if (SyncFlags.sdkVersion > 3) {
            convertView.setBackgroundResource(R.drawable.list_item_bg); 
        }

        NameItem item = (NameItem)contacts.get(position);
        String inputText = item.name;
        viewHolder.nameText.setText(inputText);
        viewHolder.nameText.setTag(inputText);
        viewHolder.numberText.setVisibility(View.VISIBLE);
        viewHolder.numberText.setVisibility(View.GONE);

        // The item's tag must be a String phone number, or the cast throws ClassCastException.
        String phoneNumber = (String) item.getTag();
        viewHolder.phoneNumber = phoneNumber;

        BuddyRecord buddyRecord = ChatDataStore.buddyCache.get(phoneNumber);
        int index = 0;

        viewHolder.avatar.imageView.setOnClickListener(new SmartContactClickListener(this, phoneNumber));

        // Avatar fields and the online icon come from the buddy cache, and are cleared for a number
        // that is not in it.
        if (buddyRecord != null) {
            viewHolder.avatar.flags = buddyRecord.id;
            viewHolder.displayName = buddyRecord.accountName;
            viewHolder.avatar.accountName = buddyRecord.accountName;
            viewHolder.avatar.avatarPath = buddyRecord.photoPath;
            viewHolder.avatar.imageView.setTag(buddyRecord);
            viewHolder.avatar.phoneNumber = buddyRecord.phoneMd5;
        	index = buddyRecord.type;
        	// Only type 1 shows the online icon.
        	if (index == 1)
                viewHolder.onlineIcon.setVisibility(View.VISIBLE);
            else
            	viewHolder.onlineIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.displayName = null;
            viewHolder.avatar.accountName = null;
            viewHolder.avatar.avatarPath = null;
            viewHolder.avatar.imageView.setTag(null);
            viewHolder.avatar.phoneNumber = null;
            viewHolder.onlineIcon.setVisibility(View.INVISIBLE);
        }

        // The placeholder is set first so a recycled row never shows the previous contact's photo.
        viewHolder.avatar.imageView.setImageResource(R.drawable.photo_big);

        // Only a number found in the buddy cache can be non-empty here, so contacts outside it
        // keep the placeholder and queue no load.
        if (!TextUtils.isEmpty(viewHolder.avatar.phoneNumber)) {

            CacheEntry e = ActivityImagePoolBase.imageCache.get(viewHolder.avatar.phoneNumber);
            // state 2: the bitmap is held by a soft reference that may have been cleared
            if (e == null || (e.state == 2 && e.bitmapRef.get() == null)) {
            	// A missing or cleared entry queues a load; a live state 2 bitmap is drawn at
            	// once; any other state keeps the placeholder.
            	buddyList.imageLoader.addRequest(viewHolder.avatar);
            } else if (e.state == 2) {
                Bitmap bitmap = e.bitmapRef.get();
                viewHolder.avatar.imageView.setImageBitmap(bitmap);
            }
        }

        return convertView;
    }
}
