/*
 * When an avatar in SmartContactsAdapter4 is clicked, opens BuddyDetail with
 * FLAG_ACTIVITY_NEW_TASK set and the contact's phone number, taken from the item's tag, as the
 * local_buddy_phone_number extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

class SmartContactClickListener implements View.OnClickListener {

    final SmartContactsAdapter4 adapter;
    final String phoneNumber;

    SmartContactClickListener(SmartContactsAdapter4 adapter, String account) {
        this.adapter = adapter;
        this.phoneNumber = account;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.buddyList, BuddyDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("local_buddy_phone_number", phoneNumber);
        adapter.buddyList.startActivity(intent);
    }
}
