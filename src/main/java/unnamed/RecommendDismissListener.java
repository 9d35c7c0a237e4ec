/*
 * On click, passes the BuddyRecommend screen to AppEnv.resetToDefaults and then hides the clicked
 * view.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class RecommendDismissListener implements View.OnClickListener {

    final BuddyRecommend recommend;

    public RecommendDismissListener(BuddyRecommend recommend) {
        this.recommend = recommend;
    }

    @Override
    public void onClick(View v) {
        AppEnv.resetToDefaults(recommend);
        v.setVisibility(View.GONE);
    }
}
