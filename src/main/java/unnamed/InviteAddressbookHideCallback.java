/*
 * On confirm, sets the invite screen's address-book button to GONE, so it also stops taking layout
 * space; on cancel, nothing changes.
 */
package unnamed;

import android.view.View;
import android.widget.Button;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;

public class InviteAddressbookHideCallback extends DialogCallback {

    final BuddyInviteEntrypoint entrypoint;

    public InviteAddressbookHideCallback(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override
    public void onConfirm() {
        Button addressbook = (Button) this.entrypoint.findViewById(R.id.buddy_invite_entrypoint_items_addressbook);
        addressbook.setVisibility(View.GONE);
    }

    @Override
    public void onCancel() {
    }
}
