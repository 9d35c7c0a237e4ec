/*
 * Lists NameItem matches. setItems replaces the list, and getView turns each item into a display
 * item through the contact store's index, then shows its name and number. Each row's tag is the
 * ContactData that ContactsCacheManager.entriesByKey holds under the key
 * QuickFindHelper.passThrough builds from the display item's number and name.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.vo.NameItem;

import java.util.LinkedList;
import java.util.List;

public class SmartContactsAdapter2 extends BaseAdapter {
    final String tag = "SmartContactsAdapter";
    private final ContactsCacheManager contactStore;
    private final LayoutInflater inflater;
    public List items = new LinkedList();

    public SmartContactsAdapter2(Context context, ContactsCacheManager store) {
        inflater  = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contactStore = store;
    }

    /**
     * Copies the list in without telling observers, so the rows change only on the next
     * notifyDataSetChanged.
     */
    public void setItems(List list) {
        items.clear();
        items.addAll(list);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns the position itself, boxed, rather than the NameItem.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row is reused as it is; the name, number and visibility below are set again
        // on every call.
        if (view == null) {
            view = inflater.inflate(R.layout.contacts_smart_item, parent, false);
        }

        // The list_item_bg background is applied only when SyncFlags.sdkVersion is above 3.
        if (SyncFlags.sdkVersion > 3) {
            view.setBackgroundResource(R.drawable.list_item_bg);
        }

        NameItem item = (NameItem) items.get(position);
        NameItem displayItem = contactStore.index.createDisplayItem(item, item.reason);
        view.setTag((ContactData) ContactsCacheManager.entriesByKey.get(QuickFindHelper.passThrough(displayItem.number, displayItem.name)));

        TextView cName = (TextView) view.findViewById(R.id.contact_name);
        cName.setText(displayItem.name);

        TextView cNumber = (TextView) view.findViewById(R.id.contact_number);
        cNumber.setVisibility(View.VISIBLE);
        // An empty number shows the has-no-number string instead of a blank line.
        if (TextUtils.isEmpty(displayItem.number)) {
            cNumber.setText(R.string.has_no_number);
        } else {
            cNumber.setText(displayItem.number);
        }

        return view;
    }
}
