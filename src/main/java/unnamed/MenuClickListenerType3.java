/*
 * Menu item listener that shows a ConfirmDialog2 of kind 3 for the given map, with the activity's
 * parent as context. Returning false leaves the item to the menu system's default handling.
 */
package unnamed;

import android.view.MenuItem;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

import java.util.concurrent.ConcurrentHashMap;

public class MenuClickListenerType3 implements MenuItem.OnMenuItemClickListener {

	final ContactsListActivity activity;
	final ConcurrentHashMap map;
	public MenuClickListenerType3(ContactsListActivity activity, ConcurrentHashMap map){
		this.activity = activity;
		this.map = map;
	}
	public boolean onMenuItemClick(MenuItem item) {
		new ConfirmDialog2(activity.getParent(), activity.getParent(), 3, map).show();
		return false;
	}

}
