/*
 * Shows NameItem contacts for AddBuddyActivity in buddylist_item rows, keeping each row's views in
 * a ContactViewHolder2 tag so recycled rows skip the lookups. replaceItems only swaps list
 * contents and does not notify, so callers must call notifyDataSetChanged for the rows to change.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

import java.util.LinkedList;
import java.util.List;

public class SmartContactsAdapter3 extends BaseAdapter {
    final AddBuddyActivity activity;

    private final LayoutInflater inflater;

    final String tag;

    /**
     * Public and mutable; each element must be a NameItem, because getView casts it.
     */
    public List items;

    public SmartContactsAdapter3(AddBuddyActivity activity, Context context, ContactsCacheManager cacheManager) {
        this.activity = activity;
        this.tag = "SmartContactsAdapter";
        this.items = new LinkedList();
        // layout_inflater is the name of the Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * The elements are copied into the existing list, so later changes to the caller's list do not
     * show up here.
     */
    public void replaceItems(List newItems) {
        this.items.clear();
        this.items.addAll(newItems);
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.items.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Returns the boxed position, not the NameItem; code that needs the contact has to read
        // items.
        return Integer.valueOf(position);
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        return (long) position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ContactViewHolder2 holder;
        if (convertView == null) {
            // attachToRoot is false, so the list view attaches the row itself.
            view = this.inflater.inflate(R.layout.buddylist_item, parent, false);
            holder = new ContactViewHolder2(this.activity);
            holder.photo = (ImageView) view.findViewById(R.id.contact_photo);
            holder.header = view.findViewById(R.id.contact_header);
            holder.headerText = (TextView) view.findViewById(R.id.header_text);
            holder.nameText = (TextView) view.findViewById(R.id.contact_name);
            holder.numberText = (TextView) view.findViewById(R.id.contact_number);
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled row already carries the holder set at its first inflation.
            holder = (ContactViewHolder2) convertView.getTag();
        }
        // The header is hidden on every bind, including recycled rows.
        holder.header.setVisibility(View.GONE);
        // The background drawable is set only when SyncFlags.sdkVersion is above 3; otherwise the
        // row keeps its current background.
        if (SyncFlags.sdkVersion > 3) {
            view.setBackgroundResource(R.drawable.list_item_bg);
        }
        String name = ((NameItem) this.items.get(position)).name;
        String number = ((NameItem) this.items.get(position)).number;
        holder.nameText.setText(name);
        holder.numberText.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(number)) {
            holder.numberText.setText(R.string.has_no_number);
        } else {
            holder.numberText.setText(number);
        }
        // The tags keep the raw values, so a null or empty number stays that way in the tag while
        // the text shows has_no_number.
        holder.numberText.setTag(number);
        holder.nameText.setTag(name);
        // Every row shows the same default photo; no contact photo is loaded.
        holder.photo.setImageResource(R.drawable.photo_big);
        return view;
    }
}
