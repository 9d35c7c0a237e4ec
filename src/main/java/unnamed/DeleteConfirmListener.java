/*
 * Dialog button listener that deletes the contact the activity has selected. Afterwards it clears
 * the search box and hides the keyboard if any search text was typed.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class DeleteConfirmListener implements DialogInterface.OnClickListener{
	final ContactsListActivity activity;
	private DeleteConfirmListener(ContactsListActivity activity){
		this.activity = activity;
	}
	public DeleteConfirmListener(ContactsListActivity activity, ContactsListHandler handler){
		this(activity);
	}
	public void onClick(DialogInterface dialog, int which) {
		// The visible list decides the mode. With the contacts list shown, it deletes by selected
		// person id and reports state 4 with the person and contact ids. Otherwise it deletes by
		// selected number and reports state 8 with that number.
		if ( ContactsListActivity.getContactsList(activity).getVisibility() == View.VISIBLE) {
			ContactUtils.deleteContact(activity, ContactsListActivity.getSelectedPersonId(activity));
			DataService.setState(4, ContactsListActivity.getSelectedPersonId(activity), ContactsListActivity.getSelectedContactId(activity),-1,null );
		} else {
			ContactUtils.deleteContact(activity,ContactsListActivity.getSelectedNumber(activity));
			DataService.setState(8, ContactsListActivity.getSelectedPersonId(activity), -1,-1,ContactsListActivity.getSelectedNumber(activity) );
		}

		if (!TextUtils.isEmpty(ContactsListActivity.getSearchEdit(activity).getText().toString())) {
			ContactsListActivity.getSearchEdit(activity).getText().clear();
			ContactsListActivity.getInputMethodManager(activity).hideSoftInputFromWindow(ContactsListActivity.getSearchEdit(activity).getWindowToken(), 0);
		}
	}

}
