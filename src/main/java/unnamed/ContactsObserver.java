/*
 * Content observer that, on any change, posts a NotifyAdapterRunnable to the activity's handler.
 * The contacts adapter is therefore notified on that handler's thread rather than on the
 * observer's.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class ContactsObserver extends ContentObserver{
	final ContactsListActivity activity;
	public ContactsObserver(ContactsListActivity activity,Handler handler) {
		super(handler);
		this.activity = activity;
	}
	
	@Override        
	public void onChange(boolean selfChange) {
		ContactsListActivity.getHandler(activity).post(new NotifyAdapterRunnable(this));
	}

}
