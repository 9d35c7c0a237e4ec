/*
 * Click handler that opens a chat for the contact on the detail screen: with exactly one number it
 * starts the chat directly, otherwise it opens a chooser of numbers.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.ContactDetail;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.Map;

public class ContactSmsClickListener implements View.OnClickListener {
	final ContactDetail contactDetail;
	public ContactSmsClickListener(ContactDetail contactDetail1) {
		contactDetail = contactDetail1;
	}

	@Override
	public void onClick(View v) {
		if (ContactDetail.getPhoneNumbers(contactDetail) != null) {
			if (ContactDetail.getPhoneNumbers(contactDetail).size() == 1) {
				String phoneNumber = (String) ((Map) ContactDetail.getPhoneNumbers(contactDetail).get(0)).get("number");
				// The number travels as an intent extra, and the new-task flag starts the chat
				// activity in a task of its own.
				contactDetail.startActivity(new Intent(contactDetail, SingleChatDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber));
			} else {
				// Type 2 is the code that NumberPickItemClickListener turns into opening a chat; a
				// null list skips both branches.
				ContactDetail.showChooseDialogOf(contactDetail, contactDetail, ContactDetail.getPhoneNumbers(contactDetail), 2);
			}
		}
	}
}
