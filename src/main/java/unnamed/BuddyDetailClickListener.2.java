package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

/**
 * Opens BuddyDetail for a row. contactId is -1 for buddy rows that have no local contact.
 */
class BuddyDetailClickListener implements View.OnClickListener {

	final long contactId;
	final String phoneNumber;
	final  ChatListAdapter adapter ;

	BuddyDetailClickListener(ChatListAdapter adapter,long contactId, String phoneNumber) {
		this.adapter = adapter;
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
	}

	public void onClick(View v) {
		Intent intent = new Intent(adapter.list, BuddyDetail.class);
		// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(0x10000000);
		intent.putExtra("local_contact_id", contactId);
		intent.putExtra("local_buddy_phone_number", phoneNumber);
		adapter.list.startActivity(intent);
	}

}
