package unnamed;

import android.content.Context;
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
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class BuddyListAdapter extends BaseAdapter implements SectionIndexer,
		HeaderPositionCallback {

	final AddBuddyActivity activity;

	private final LayoutInflater inflater;

	public BuddyListAdapter(AddBuddyActivity aThis, Context context) {		
		this.activity = aThis;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Returns 0 for a negative position or a row with a negative section. It returns 1 when the
	 * section is past the known sections or the next row shares the section, and 2 when the next
	 * row starts a new section. For example, with sections starting at rows 0 and 3, row 2 gives 2
	 * and row 1 gives 1.
	 */
	@Override
	public int getHeaderPosition(int paramInt) {
		if (paramInt < 0)
			return 0;
		int i = getSectionForPosition(paramInt);
		if (i < 0)
			return 0;
		if (i >= getSections().length)
			return 1;
		if (getSectionForPosition(paramInt + 1) > i)
			return 2;
		return 1;
	}

	@Override
	public void bindHeader(View paramView, int paramInt1, int paramInt2) {
		TextView headerText = (TextView) paramView.getTag();
		if (headerText == null) {
			headerText = (TextView) paramView.findViewById(R.id.header_text);
			paramView.setTag(headerText);
		}
		String s = null;
		int sectionIndex = getSectionForPosition(paramInt1);
		if (sectionIndex >= 0)
			s = getSections()[sectionIndex].toString();
		if (!TextUtils.isEmpty(s))
			headerText.setText(s);
	}

	public void release() {
	}

	@Override
	public int getCount() {
		return activity.displayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.displayItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they do not stay stable when displayItems changes.
		return position;
	}

	@Override
	public int getPositionForSection(int paramInt) {
		return AddBuddyActivity.getSectionIndex(activity).getPositionForSection(paramInt);
	}

	@Override
	public int getSectionForPosition(int paramInt) {
		return AddBuddyActivity.getSectionIndex(this.activity)
				.getSectionForPosition(paramInt);
	}

	@Override
	public Object[] getSections() {
		return AddBuddyActivity.getSectionIndex(activity).getSections();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View targetView = null;
		ContactViewHolder2 holder;
		if (convertView == null) {
			targetView = inflater.inflate(R.layout.addbuddy_item, parent, false);
			holder = new ContactViewHolder2(activity);
			holder.header = targetView.findViewById(R.id.contact_header);
			holder.photo = (ImageView) targetView.findViewById(R.id.cnci_buddy_photo);
			holder.headerText = (TextView) targetView.findViewById(R.id.header_text);
			holder.nameText = (TextView) targetView.findViewById(R.id.buddy_name);
			holder.numberText = (TextView) targetView.findViewById(R.id.buddy_name_desc);		
			holder.checkBox = (CheckBox) targetView.findViewById(R.id.cnci_ckb);
			targetView.setTag(holder);
		} else {
			holder = (ContactViewHolder2) convertView.getTag();
			targetView = convertView;
		}
		boolean checked = AddBuddyActivity.getContactsList(activity).isItemChecked(position);
		if (checked) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}
		holder.numberText.setVisibility(View.VISIBLE);
		ContactProfile item = (ContactProfile) activity.displayItems.get(position);
		String name = item.name;
		String numberOrEmail = item.displayLabel;
		holder.nameText.setText(name);
		holder.nameText.setTag(name);
		holder.numberText.setText(numberOrEmail);
		holder.numberText.setTag(numberOrEmail);
		// A header shows only on the first row of its section, found by asking where that section
		// starts. For example, if section 1 starts at row 3, row 3 shows the header and rows 4 and
		// 5 hide it. A title that is blank after trimming also hides it.
		int sectionIndex = getSectionForPosition(position);
		if (getPositionForSection(sectionIndex) == position) {
			String header = getSections()[sectionIndex].toString().trim();
			if (!TextUtils.isEmpty(header)) {
				holder.headerText.setText(header);
				holder.header.setVisibility(View.VISIBLE);
			} else {
				holder.header.setVisibility(View.GONE);
			}
		} else {
			holder.header.setVisibility(View.GONE);
		}
		// The photo is always reset to the default image, because this adapter loads no avatars.
		holder.photo.setImageResource(R.drawable.photo_big);
		return targetView;
	}
}
