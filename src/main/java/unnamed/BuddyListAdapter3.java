/*
 * Supplies the rows of a contact picker list from the activity's contactItems list and its section
 * indexer, and answers the header callback with a state code and a caption for any position. Every
 * section lookup goes to the activity's indexer, so the item list and the indexer must be rebuilt
 * together or rows and sections disagree. The constructor starts an image loader thread on the
 * activity, and getView feeds it avatar requests for rows whose cached bitmap is missing.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class BuddyListAdapter3 extends BaseAdapter implements SectionIndexer,
        HeaderPositionCallback {
    final CreateNewChat activity;
    private final LayoutInflater inflater;
    private Context context;

    /**
     * Each new adapter creates and starts a fresh loader thread and stores it in the activity
     * field that getView queues requests on, so getView's addRequest calls rely on this
     * constructor having run.
     */
    public BuddyListAdapter3(CreateNewChat activity, Context ctx) {
        this.activity = activity;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = ctx;
        activity.imageLoader = new ImageLoaderThread(activity);
        activity.imageLoader.setName("CreateNewChat_LoaderThread");
        activity.imageLoader.start();
    }

    @Override
    public int getHeaderPosition(int position) {
        if (position < 0)
            return 0;
        int section = getSectionForPosition(position);
        if (section < 0)
            return 0;
        if (section >= getSections().length)
            return 1;
        if (getSectionForPosition(position + 1) > section) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public void bindHeader(View header, int position, int headerIndex) {
        String caption = null;
        TextView sectionTxt = (TextView) header.getTag();
        if (sectionTxt == null) {
            sectionTxt = (TextView) header.findViewById(R.id.header_text);
            header.setTag(sectionTxt);
        }

        int section = getSectionForPosition(position);
        if (section >= 0) {
            caption = getSections()[section].toString();
        }
        if (!TextUtils.isEmpty(caption)) {
            sectionTxt.setText(caption);
        }
    }

    @Override
    public Object getItem(int position) {
        return activity.contactItems.get(position);
    }

    @Override
    public int getCount() {
        return activity.contactItems.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes whenever the list is re-sorted or
        // filtered.
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        return CreateNewChat.getIndexer(activity).getPositionForSection(section);
    }

    @Override
    public int getSectionForPosition(int position) {
        return CreateNewChat.getIndexer(activity).getSectionForPosition(position);
    }

    @Override
    public Object[] getSections() {
        return CreateNewChat.getIndexer(activity).getSections();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder3 holder = null;
        View row = null;
        if (convertView == null) {
            row = inflater.inflate(R.layout.create_new_chat_item, parent, false);
            holder = new ContactViewHolder3(activity);
            LoadRequest imgLoadReq = new LoadRequest(activity);
            imgLoadReq.imageView = (ImageView) row.findViewById(R.id.cnci_buddy_photo);
            holder.photoHolder = imgLoadReq;
            holder.headerView = row.findViewById(R.id.contact_header);
            holder.headerText = (TextView) row.findViewById(R.id.header_text);
            holder.nameText = (TextView) row.findViewById(R.id.buddy_name);
            holder.descText = (TextView) row.findViewById(R.id.buddy_name_desc);
            holder.checkBox = (CheckBox) row.findViewById(R.id.cnci_ckb);
            holder.indicator = (ImageView) row.findViewById(R.id.xmpp_buddy_indicator);
            holder.onOffIcon = (ImageView) row.findViewById(R.id.iv_on_off_line);
            row.setTag(holder);
        } else {
            row = convertView;
            holder = (ContactViewHolder3) row.getTag();
        }
        BuddyRecord bud = (BuddyRecord) activity.contactItems.get(position);
        // The load request is refilled from the current record on every bind, so a recycled row's
        // request describes the buddy now shown, not the one it was built for.
        holder.photoHolder.flags = bud.id;
        holder.photoHolder.accountName = bud.accountName;
        holder.photoHolder.avatarPath = bud.photoPath;

        // The record's extra is cast to a String phone number; it keys both the buddy cache and
        // the image cache below.
        holder.photoHolder.phoneNumber = (String) bud.extra;
        // Only type 1 records show the on/off-line icon; INVISIBLE keeps its space so the row
        // layout does not shift.
        if (bud.type == 1) {
            holder.onOffIcon.setVisibility(View.VISIBLE);
        } else {
            holder.onOffIcon.setVisibility(View.INVISIBLE);
        }
        if (ChatDataStore.buddyCache.get(holder.photoHolder.phoneNumber) != null) {
            holder.indicator.setVisibility(View.VISIBLE);
        } else {
            holder.indicator.setVisibility(View.GONE);
        }
        int section = getSectionForPosition(position);
        // The header shows only on the first row of its section and only when the trimmed section
        // name is non-empty; every other row hides it with GONE, because a recycled row may still
        // carry a visible header.
        if (getPositionForSection(section) == position) {
            String section_name = getSections()[section].toString().trim();
            if (!TextUtils.isEmpty(section_name)) {
                holder.headerText.setText(section_name);
                holder.headerView.setVisibility(View.VISIBLE);
            } else {
                holder.headerView.setVisibility(View.GONE);
            }
        } else {
            holder.headerView.setVisibility(View.GONE);
        }
        String displayName = bud.displayName;
        if (TextUtils.isEmpty(displayName)) {
            holder.nameText.setText("");
        } else {
            holder.nameText.setText(displayName);
        }
        // The default photo is set first so a recycled row never shows the previous buddy's avatar
        // while its own loads.
        holder.photoHolder.imageView.setImageResource(R.drawable.photo_big);
        if (!TextUtils.isEmpty(holder.photoHolder.phoneNumber)) {
            CacheEntry entry = (CacheEntry) ActivityImagePoolBase.imageCache.get(holder.photoHolder.phoneNumber);
            // A load is queued when there is no cache entry or when a state 2 entry's bitmap has
            // been cleared from its reference; a state 2 entry with a live bitmap is shown at
            // once, and any other state keeps the placeholder. Rows with no phone number never
            // load a photo.
            if (entry == null
                    || entry.state == 2
                    && entry.bitmapRef.get() == null) {
                activity.imageLoader.addRequest(holder.photoHolder);
            } else {
                if (entry.state == 2) {
                    Bitmap b = (Bitmap) entry.bitmapRef.get();
                    holder.photoHolder.imageView.setImageBitmap(b);
                }
            }
        }
        return row;
    }
}
