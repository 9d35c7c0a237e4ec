/*
 * Caches the title, subtitle and avatar views of one list item.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class ItemViewHolder {
	public TextView titleView;
	public TextView subtitleView;
	public ImageView avatarView;
}
