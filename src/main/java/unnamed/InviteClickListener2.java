/*
 * Handles the add button on a recommendation row: it counts stat 20006, then, if the client is
 * logged in with a non-null connection, calls BuddyRecommend.addBuddy with the account and
 * description. Otherwise it posts an OfflineWarningRunnable to the screen's handler. Any exception
 * is printed and dropped.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

class InviteClickListener2 implements View.OnClickListener {

    final RecommendAdapter adapter;
    final String account;
    final String distance;

    InviteClickListener2(RecommendAdapter adapter, String account, String distance) {
        this.adapter = adapter;
        this.account = account;
        this.distance = distance;
    }

    @Override
    public void onClick(View v) {
        StatReporter.increaseStatCounter(20006);
        try {
            if (BgService.client.isLoggedIn() && BgService.client.getConnection() != null)
                BuddyRecommend.addBuddy(adapter.recommend, account, distance);
            else {
                BuddyRecommend.getHandler(adapter.recommend).post(
                        new OfflineWarningRunnable(InviteClickListener2.this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
