/*
 * Click handler that calls the contact shown on the detail screen: with exactly one number it
 * dials at once, otherwise it opens a chooser.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.ContactDetail;

import java.util.Map;

public class ContactDialClickListener implements View.OnClickListener {
	final ContactDetail contactDetail;
	public ContactDialClickListener(ContactDetail contactDetail1) {
		contactDetail = contactDetail1;
	}

	@Override
	public void onClick(View v) {
		// A null number list makes the click do nothing.
		if (ContactDetail.getPhoneNumbers(contactDetail) != null) {
			if (ContactDetail.getPhoneNumbers(contactDetail).size() == 1) {
				String phoneNumber = (String) ((Map) ContactDetail.getPhoneNumbers(contactDetail).get(0)).get("number");
				Utils.dialPhone(contactDetail, phoneNumber);
			} else {
				// The last argument 1 is the code that NumberPickItemClickListener treats as dial;
				// a list with zero numbers also lands here.
				ContactDetail.showChooseDialogOf(contactDetail, contactDetail, ContactDetail.getPhoneNumbers(contactDetail), 1);
				
			}
		}
	}
}
