/*
 * Receiver bound to the contacts list activity that reacts to two actions. The refresh-contact
 * action reloads contacts through refreshContactsFrom only once the activity's list view exists.
 * The init-contact action first creates a ContactsAdapter and attaches it to the list if none is
 * set, then reloads.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class ContactsBroadcastReceiver extends BroadcastReceiver{

	final ContactsListActivity activity;
	public ContactsBroadcastReceiver(ContactsListActivity activity){
		this.activity = activity;
	}
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(
				"com.qihoo360.messager.action.refreshcontact")) {
			Utils.doNothing("ContactsList", "*******>do ContactAdapterRefreshReceiver");
			if (ContactsListActivity.getContactsList(activity)!=null) {
				long id = intent.getLongExtra("contactid", -1);
				ContactsListActivity.refreshContactsFrom(activity, true);
			}
		}
		
		if (intent
				.getAction().equals("com.qihoo360.messager.action.initcontact")) {
			Utils.doNothing("ContactsList", "*******>do ACTION_BROADCAST_INIT_ADAPTER_CONTACT");
			
			// The null check stops repeated init broadcasts from building another adapter, which
			// would also start another image loader thread.
			if (ContactsListActivity.getContactsAdapter(activity)==null) {
				ContactsListActivity.setContactsAdapter(activity, new ContactsAdapter(activity,activity));
				ContactsListActivity.getContactsList(activity).setAdapter(ContactsListActivity.getContactsAdapter(activity));
			}
			ContactsListActivity.refreshContactsFrom(activity, true);
		}
	}

}
