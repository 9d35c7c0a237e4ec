/*
 * For any message, refreshes the adapter of its BuddySubscribeConfirmation screen and ignores the
 * message's contents. The no-argument Handler constructor ties it to the Looper of the thread that
 * creates it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

public class SubscribeConfirmationHandler extends Handler {

    final BuddySubscribeConfirmation confirmation;

    public SubscribeConfirmationHandler(BuddySubscribeConfirmation confirmation) {
        super();
        this.confirmation = confirmation;
    }

    @Override
    public void handleMessage(Message msg) {
        BuddySubscribeConfirmation.getAdapter(confirmation).notifyDataSetChanged();
    }
}
