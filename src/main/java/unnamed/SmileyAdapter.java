/*
 * Grid adapter for the smiley picker. The item count comes from the dialog's count field, and each
 * cell shows the Utils.emotionIcons entry at its position, so that array must hold at least count
 * entries. A cell reuses convertView when one is given and inflates the item layout only
 * otherwise.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qihoo360.kouxin.R;

public class SmileyAdapter extends BaseAdapter {
	final SmileyPickerDialog dialog;
	private Context context = null;
	private LayoutInflater inflater;

	public SmileyAdapter(final SmileyPickerDialog dialog, Context mContext) {
		super();
		this.dialog = dialog;
		this.context = mContext;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return dialog.count;
	}

	@Override
	public Object getItem(int position) {
		return Utils.emotionIcons[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the stable id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.smiley_faces_item, null);
		}
		ImageView iv = (ImageView) v.findViewById(R.id.sfi_iv_face);
		iv.setImageResource(Utils.emotionIcons[position]);
		return v;
	}
}
