/*
 * Caches the name, number, location and time text views and the icon of one detail row.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class DetailViewHolder {
	public TextView nameView;
	public TextView numberView;
	public TextView locationView;
	public TextView timeView;
	public ImageView iconView;
}
