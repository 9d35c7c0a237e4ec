/*
 * Caches one invite row's views and photo LoadRequest so InviteWeiboAdapter can rebind recycled
 * rows without new lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

public class InviteViewHolder {
	final InviteWeiboBuddy buddy;
    InviteViewHolder(InviteWeiboBuddy aBuddy) {
		buddy = aBuddy;
	}
	ImageView photo;
    ImageView inviteButton;

	TextView nameText;
	TextView numberText;
    LoadRequest photoHolder;

}
