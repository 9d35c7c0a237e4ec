/*
 * Click listener on a contact row's photo that opens BuddyDetail in a new task. It passes the
 * local contact id and the phone number captured when the row was bound.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

class OpenBuddyDetailListener implements View.OnClickListener{

	final ContactsAdapter adapter;
	final long contactId;
	final String phoneNumber;
	OpenBuddyDetailListener(ContactsAdapter adapter, long contactId, String phoneNumber){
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
