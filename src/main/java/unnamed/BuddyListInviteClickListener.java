/*
 * Opens the invite entry screen from the buddy list, with the list activity as the context, so the
 * new screen starts in the list's task.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListInviteClickListener implements View.OnClickListener {

    final BuddyList list;

    public BuddyListInviteClickListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.list.startActivity(new Intent(this.list, BuddyInviteEntrypoint.class));
    }
}
