/*
 * Opens AddBuddyActivity from the invite entry screen, with that screen as the context, so the new
 * activity joins its task and back returns to it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;
import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;

public class InviteAddBuddyClickListener implements View.OnClickListener {

    final BuddyInviteEntrypoint entrypoint;

    public InviteAddBuddyClickListener(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        this.entrypoint.startActivity(new Intent(this.entrypoint, AddBuddyActivity.class));
    }
}
