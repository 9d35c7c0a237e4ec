/*
 * Opens BuddyDetail when a contact avatar is clicked, with FLAG_ACTIVITY_NEW_TASK set and the
 * value given at construction, which BuddyListAdapter2 fills from the record's phoneMd5, as the
 * local_buddy_phone_number extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

class BuddyClickListener implements View.OnClickListener {

    final BuddyListAdapter2 adapter;
    final String phoneNumber;

    BuddyClickListener(BuddyListAdapter2 adapter, String account) {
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
