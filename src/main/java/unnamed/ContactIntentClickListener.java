/*
 * Click handler that opens the editor for the contact on the detail screen, then records a state
 * change for that contact through DataService, using the contact id read at click time.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.ContactDetail;

public class ContactIntentClickListener implements View.OnClickListener {
	final ContactDetail contactDetail;
	public ContactIntentClickListener(ContactDetail contactDetail1) {
		super();
		contactDetail = contactDetail1;
	}

	@Override
	public void onClick(View v) {
		contactDetail.startActivity(
				ContactUtils.getEditContactIntent(ContactDetail.getContactId(contactDetail))
		);
		DataService.setState(3, ContactDetail.getContactId(contactDetail), -1L, -1, null);
	}
}
