/*
 * Opens the subscription confirmation screen. With the connection switched off it shows a warning
 * on the parent activity instead, and its SubscribeConfirmCallback opens the same screen only
 * after the user confirms.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyList;
import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

public class BuddyListSubscribeClickListener implements View.OnClickListener {

    final BuddyList list;

    public BuddyListSubscribeClickListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(this.list)) {
            AppEnv.showConnectionOffWarning(this.list.getParent(), new SubscribeConfirmCallback(this));
            return;
        }
        Intent intent = new Intent(this.list.getApplicationContext(), BuddySubscribeConfirmation.class);
        this.list.startActivity(intent);
    }
}
