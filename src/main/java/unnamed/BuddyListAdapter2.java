/*
 * Draws the BuddyList screen's contacts, one BuddyRecord from BuddyList.contactItems per row, with
 * name, new-buddy marker, online marker, optional section header and avatar. All section lookups
 * go to the BuddyList's letter index, which also drives the pinned header through bindHeader and
 * getHeaderPosition. The constructor sets shared state on the BuddyList, a new pendingRequests set
 * and a started ImageLoaderThread, so a second adapter for the same screen replaces the set and
 * starts another thread. getView draws a live bitmap from ActivityImagePoolBase.imageCache, or
 * else queues a LoadRequest on that thread.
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
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

import java.util.concurrent.CopyOnWriteArraySet;

public class BuddyListAdapter2 extends BaseAdapter implements SectionIndexer, HeaderPositionCallback {

    private final LayoutInflater inflater;

    final BuddyList buddyList;

    public BuddyListAdapter2(BuddyList buddyList, Context context) {
        super();
        this.buddyList = buddyList;
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.buddyList.pendingRequests = new CopyOnWriteArraySet<>();
        // Started before any row is drawn so getView can hand it requests at once; the name
        // identifies it among threads.
        this.buddyList.imageLoader = new ImageLoaderThread(buddyList);
        this.buddyList.imageLoader.setName("BuddyList_LoaderThread");
        this.buddyList.imageLoader.start();
    }


    @Override
    public void bindHeader(View header, int position, int childCount) {
        // The header TextView is cached in the header's tag after the first lookup, so later binds
        // skip findViewById.
        TextView headerText = (TextView)header.getTag();
        if (headerText == null) {
            headerText = (TextView)header.findViewById(R.id.header_text);
            header.setTag(headerText);
        }
        
        int section = getSectionForPosition(position);
        CharSequence headerValue = null;
        // A negative section, or an empty title, leaves the header text as it was.
        if (section >= 0) {
            headerValue = getSections()[section].toString();
        }
        if (!TextUtils.isEmpty(headerValue)) {
            headerText.setText(headerValue);
        }
    }
    
    // 0: no header, 1: header shown, 2: header pushed up by the next section
    @Override
    public int getHeaderPosition(int listPosition) {
        // Example: if rows 4 and 5 are in section 2 and row 6 starts section 3, row 5 returns 2
        // because the next row is in a later section, while row 4 returns 1.
        int headerPosition = 1;

        if (listPosition < 0) {
            headerPosition = 0;
        } else {
            
            int section = getSectionForPosition(listPosition);
            if (section < 0) {
                headerPosition = 0;
            } else if (section >= getSections().length) {
                headerPosition = 1;
            } else {
                int nextSection = getSectionForPosition(listPosition + 1);
                if (nextSection > section) {
                    headerPosition = 2;
                }
            }
        }
        return headerPosition;
    }
    
    @Override
    public int getCount() {
        return buddyList.contactItems.size();
    }
    
    @Override
    public Object getItem(int position) {
        return buddyList.contactItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // The letter index is read from the BuddyList on every call rather than kept in the
        // adapter.
        return BuddyList.getLetterIndex(buddyList).getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return BuddyList.getLetterIndex(buddyList).getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return BuddyList.getLetterIndex(buddyList).getSections();
    }
    
    @Override    
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	BuddyViewHolder2 viewHolder;
        // Views are looked up once per inflated row; recycled rows reuse the BuddyViewHolder2 from
        // the tag, so each value below must be set on every bind or the previous row's value
        // shows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.buddylist_item, parent, false);
            viewHolder = new BuddyViewHolder2(buddyList);

            LoadRequest loadItem = new LoadRequest(buddyList);
            loadItem.imageView = (ImageView) convertView.findViewById(R.id.contact_photo);
            viewHolder.headerView = convertView.findViewById(R.id.contact_header);
            viewHolder.avatar = loadItem;
            viewHolder.headerText = (TextView)convertView.findViewById(R.id.header_text);
            viewHolder.nameText = (TextView)convertView.findViewById(R.id.contact_name);
            viewHolder.numberText = (TextView)convertView.findViewById(R.id.contact_number);
            viewHolder.newBuddyIcon = (ImageView)convertView.findViewById(R.id.bll_iv_new_buddy);
            viewHolder.onlineIcon = (ImageView)convertView.findViewById(R.id.iv_on_off_line);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (BuddyViewHolder2) convertView.getTag();
        }

        BuddyRecord record = buddyList.contactItems.get(position);
        viewHolder.nameText.setText(record.rosterName);
        viewHolder.avatar.flags = record.id;
        viewHolder.avatar.avatarPath = record.photoPath;
        viewHolder.avatar.accountName = record.accountName;
        viewHolder.avatar.phoneNumber = record.phoneMd5;

        viewHolder.displayName = record.accountName;
        viewHolder.phoneNumber = record.phoneMd5;
        // Any non-zero isNewBuddy shows the new-buddy icon.
        if (record.isNewBuddy == 0)
            viewHolder.newBuddyIcon.setVisibility(View.INVISIBLE);
        else
            viewHolder.newBuddyIcon.setVisibility(View.VISIBLE);

        int index = 0;
        // Online state comes from ChatDataStore.buddyCache keyed by phoneMd5, not from the list
        // record; a missing entry leaves 0, and only type 1 shows the icon.
        BuddyRecord buddyRecord = ChatDataStore.buddyCache.get(record.phoneMd5);
        if (buddyRecord != null) {
            index = buddyRecord.type;
        }
        if (index == 1)
        	viewHolder.onlineIcon.setVisibility(View.VISIBLE);
        else
        	viewHolder.onlineIcon.setVisibility(View.INVISIBLE);

        viewHolder.nameText.setTag(record.rosterName);
        
        int section = getSectionForPosition(position);
        
        // Only the first row of a section shows its header: if getPositionForSection(3) is 12, row
        // 12 shows the section 3 title and the following rows of that section hide it.
        final boolean sectionHeaderVisible = getPositionForSection(section) == position;
        if (sectionHeaderVisible) {
            String title = (String)getSections()[section].toString().trim();
            if (!TextUtils.isEmpty(title)) {
                viewHolder.headerText.setText(title);
                viewHolder.headerView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.headerView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.headerView.setVisibility(View.GONE);
        }

        // The number line is hidden whenever a status helper exists; otherwise its visibility is
        // left as the recycled row had it.
        if (BuddyList.getStatusHelper(buddyList) != null) {
            viewHolder.numberText.setVisibility(View.GONE);
        }

        // The placeholder goes first so a recycled row never shows the previous contact's photo.
        viewHolder.avatar.imageView.setImageResource(R.drawable.photo_big);
        CacheEntry e = null;
        // An empty phoneMd5 skips both the cache lookup and the load request, so the placeholder
        // stays.
        boolean isEmpty = TextUtils.isEmpty(record.phoneMd5);
        if (!isEmpty)
            e = ActivityImagePoolBase.imageCache.get(record.phoneMd5);
        // state 2: the bitmap is held by a soft reference that may have been cleared
        if (e == null || (e.state == 2 && e.bitmapRef.get() == null)) {
            if (!isEmpty)
                buddyList.imageLoader.addRequest(viewHolder.avatar);
        } else if (e.state == 2) {
            Bitmap bitmap = e.bitmapRef.get();
            viewHolder.avatar.imageView.setImageBitmap(bitmap);
        }
        
        viewHolder.avatar.imageView.setTag(record.photoPath);
        viewHolder.avatar.imageView.setOnClickListener(new BuddyClickListener(this, record.phoneMd5));

        return convertView;
    }    
    
}
