/*
 * Runs on the given Looper and, for codes 0, 1 and 2, reloads the BuddyList's contacts and then
 * sends the BuddyList's UI handler code 5, 3 or 4 in turn; other codes are ignored. Removing
 * pending messages of that code first leaves at most one of them queued after a burst of reloads.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListHandler2 extends Handler {

    final BuddyList buddyList;

    public BuddyListHandler2(BuddyList list, Looper main) {
        super(main);
        buddyList = list;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            BuddyList.reloadContacts(buddyList);
            BuddyList.getUiHandler(buddyList).removeMessages(5);
            BuddyList.getUiHandler(buddyList).sendEmptyMessage(5);
            break;
        case 1:
            BuddyList.reloadContacts(buddyList);
            BuddyList.getUiHandler(buddyList).removeMessages(3);
            BuddyList.getUiHandler(buddyList).sendEmptyMessage(3);
            break;
        case 2:
            BuddyList.reloadContacts(buddyList);
            BuddyList.getUiHandler(buddyList).removeMessages(4);
            BuddyList.getUiHandler(buddyList).sendEmptyMessage(4);
            break;
        default:
            break;
        }
    }
}
