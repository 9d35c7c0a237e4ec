/*
 * Dialog click handler with an empty onClick, for a button that needs no action beyond what the
 * dialog itself does.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.ui.ContactDetail;

public class EmptyDialogClickListener implements
		DialogInterface.OnClickListener {
	final ContactDetail contactDetail;
	public EmptyDialogClickListener(ContactDetail contactDetail1) {
		contactDetail = contactDetail1;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {}
}
