/*
 * Photo click listener for SmartContactsAdapter rows. It opens BuddyDetail in a new task, with the
 * row's person id as local_contact_id and its number as local_buddy_phone_number.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

class PersonDetailClickListener implements View.OnClickListener{

	final SmartContactsAdapter adapter;
	final long contactId;
	final String phoneNumber;
	PersonDetailClickListener(SmartContactsAdapter adapter, long contactId, String phoneNumber){
		this.adapter = adapter;
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
	}
	public void onClick(View v) {
		Intent i = new Intent(adapter.activity, BuddyDetail.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("local_contact_id", contactId);
		i.putExtra("local_buddy_phone_number", phoneNumber);
		adapter.activity.startActivity(i);
		
	}
}
