/*
 * Turns content changes into message 1 on the buddy list's refresh handler, removing any pending
 * message 1 first so bursts collapse into one. A missing handler means nothing is sent.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListContentObserver extends ContentObserver {

    final BuddyList list;

    public BuddyListContentObserver(BuddyList buddyList, Handler handler) {
        super(handler);
        this.list = buddyList;
    }

    @Override // android.database.ContentObserver
    public void onChange(boolean selfChange) {
        if (!AppEnv.enabled) {
            // Throttling applies only while AppEnv.enabled is false: starting from 10, ten changes
            // only count down and the eleventh sends a refresh and resets the count to 10.
            if (BuddyList.getRemainingRetries(this.list) != 0) {
                BuddyList.decrementRemainingRetries(this.list);
                return;
            }
            BuddyList.setRemainingRetries(this.list, 10);
        }
        if (BuddyList.getRefreshHandler(this.list) != null) {
            BuddyList.getRefreshHandler(this.list).removeMessages(1);
            BuddyList.getRefreshHandler(this.list).sendEmptyMessage(1);
        }
    }
}
