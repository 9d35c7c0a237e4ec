/*
 * Menu item listener that shows a ConfirmDialog2 of kind 2 for the given map, using the activity's
 * parent as context. Returning false lets the menu system carry on with its default handling of
 * the item.
 */
package unnamed;

import android.view.MenuItem;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

import java.util.concurrent.ConcurrentHashMap;

public class MenuClickListenerType2 implements MenuItem.OnMenuItemClickListener {

	final ContactsListActivity activity;
	final ConcurrentHashMap map;
	public MenuClickListenerType2(ContactsListActivity activity, ConcurrentHashMap map){
		this.activity = activity;
		this.map = map;
		
	}
	public boolean onMenuItemClick(MenuItem item) {
		new ConfirmDialog2(activity.getParent(), activity.getParent(), 2, map).show();
		return false;
	}
}
