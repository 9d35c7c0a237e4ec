package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

/**
 * On the detail screen it opens the name editor. On a chat-list row it opens BuddyDetail for the
 * row; contactId is -1 for buddy rows that have no local contact.
 */
public class BuddyDetailClickListener implements View.OnClickListener {

    final BuddyDetail detail;
	final long contactId;
	final String phoneNumber;
	final  ChatListAdapter adapter ;

    public BuddyDetailClickListener(BuddyDetail detail) {
        this.detail = detail;
        this.adapter = null;
        this.contactId = -1;
        this.phoneNumber = null;
    }

	BuddyDetailClickListener(ChatListAdapter adapter,long contactId, String phoneNumber) {
		this.detail = null;
		this.adapter = adapter;
		this.contactId = contactId;
		this.phoneNumber = phoneNumber;
	}

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (this.detail != null) {
            BuddyDetail.showEditName(this.detail);
            return;
        }
		Intent intent = new Intent(adapter.list, BuddyDetail.class);
		// 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(0x10000000);
		intent.putExtra("local_contact_id", contactId);
		intent.putExtra("local_buddy_phone_number", phoneNumber);
		adapter.list.startActivity(intent);
    }
}
