/*
 * Runnable that tells the activity's contacts adapter its data changed; ContactsObserver posts it
 * to the activity's handler.
 */
package unnamed;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

class NotifyAdapterRunnable implements Runnable{
	final ContactsObserver observer;
	NotifyAdapterRunnable(ContactsObserver observer){
		this.observer = observer;
	}
	public void run() {
		ContactsListActivity.getContactsAdapter(observer.activity).notifyDataSetChanged();
	}
}
