/*
 * Receiver that, for the presence-changed action, has the activity's contacts adapter rebind its
 * rows, so online indicators follow the new buddy states. The changed number from the intent extra
 * is passed to Utils.doNothing before the action is checked.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class PresenceReceiver extends BroadcastReceiver{
	final ContactsListActivity activity;
	private PresenceReceiver(ContactsListActivity activity){
		this.activity = activity;
	}
	public PresenceReceiver(ContactsListActivity activity, ContactsListHandler handler){
		this(activity);
	}
	
	public void onReceive(Context context, Intent intent) {
		Utils.doNothing(TAG, "---do handleBuddyStatusUpdate RosterListener,phone_number is "+intent.getStringExtra("com.qihoo360.gaoyaguo.extra.presence_changed_number"));
		if(intent.getAction().equals("com.qihoo360.gaoyaguo.presence_changed")){
			ContactsListActivity.getContactsAdapter(activity).notifyDataSetChanged();
		}
	}
	final static String TAG = "ContactsList";
}
