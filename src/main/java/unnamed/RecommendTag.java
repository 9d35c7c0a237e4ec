/*
 * Per-row data that RecommendAdapter puts in a recommendation's name view tag: position, account
 * and number.
 */
package unnamed;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class RecommendTag {

    public int position;
    public String account;
    public String number;
    final BuddyRecommend recommend;

    RecommendTag(BuddyRecommend recommend) {
        this.recommend = recommend;
    }

}
