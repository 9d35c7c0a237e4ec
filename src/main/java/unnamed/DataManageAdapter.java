package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * The contacts backup rows: back up, restore, account, privacy.
 */
public class DataManageAdapter extends BaseAdapter {
	final DataManageActivity activity;
	private final LayoutInflater inflater;

	public DataManageAdapter(DataManageActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return DataManageActivity.getItemTitles(activity).length;
	}

	@Override
	public Object getItem(int position) {
		return DataManageActivity.getItemTitles(activity)[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.datamanage_item, parent, false);
		((ImageView) view.findViewById(R.id.item_icon)).setImageResource(DataManageActivity.getItemIcons(activity)[position]);
		((TextView) view.findViewById(R.id.item_title)).setText(DataManageActivity.getItemTitles(activity)[position]);
		((TextView) view.findViewById(R.id.item_desc)).setText(DataManageActivity.getItemDescs(activity)[position]);
		return view;
	}
}
