package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserManageActivity;

/**
 * The backup account's rows: log in (or the account logged in, to sign out), register, change
 * password, which needs a login.
 */
public class UserManageAdapter extends BaseAdapter {
	final UserManageActivity activity;
	private final LayoutInflater inflater;

	public UserManageAdapter(UserManageActivity activity, Context context) {
		this.activity = activity;
		this.inflater = LayoutInflater.from(context);
	}

	private static boolean isLoggedIn() {
		return SessionHolder.config != null && SessionHolder.config.getType() == 1;
	}

	@Override
	public int getCount() {
		return UserManageActivity.getTitleIds(activity).length;
	}

	@Override
	public Object getItem(int position) {
		return UserManageActivity.getTitleIds(activity)[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return position != 2 || isLoggedIn();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.datamanage_item, parent, false);
		((ImageView) view.findViewById(R.id.item_icon)).setImageResource(UserManageActivity.getIconIds(activity)[position]);
		TextView title = (TextView) view.findViewById(R.id.item_title);
		TextView desc = (TextView) view.findViewById(R.id.item_desc);
		title.setText(UserManageActivity.getTitleIds(activity)[position]);
		desc.setText(position == 0 && isLoggedIn() ? SessionHolder.config.getValue() : "");
		view.setEnabled(isEnabled(position));
		title.setEnabled(isEnabled(position));
		return view;
	}
}
