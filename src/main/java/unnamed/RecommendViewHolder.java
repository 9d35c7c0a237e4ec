/*
 * Caches a recommendation row's avatar request, name, number and add button in the row's tag so
 * RecommendAdapter can rebind recycled rows.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class RecommendViewHolder {

    LoadRequest avatar;
    public TextView nameText;
    TextView numberText;
    ImageView inviteButton;
    final BuddyRecommend recommend;

    RecommendViewHolder(BuddyRecommend recommend) {
        this.recommend = recommend;
    }

}
