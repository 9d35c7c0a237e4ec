/*
 * Caches one contact row's views and values in the row's tag so BuddyListAdapter2 and
 * SmartContactsAdapter4 can rebind recycled rows without new view lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyViewHolder2 {
    LoadRequest avatar;
    TextView nameText;
    TextView numberText;
    View headerView;
    TextView headerText;
    String displayName;
    public String phoneNumber;
    ImageView onlineIcon;
    ImageView newBuddyIcon;
    final BuddyList buddyList;

    BuddyViewHolder2(BuddyList context) {
        buddyList = context;
    }
}
