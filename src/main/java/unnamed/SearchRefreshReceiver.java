/*
 * Receiver that acts on the refresh action when a search adapter exists. It reruns the current
 * search text, if not empty, through the activity's searcher and replaces the search adapter's
 * items with the results.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class SearchRefreshReceiver extends BroadcastReceiver{
	ContactsListActivity activity;
	public void onReceive(Context context, Intent intent){
		if (intent.getAction().equals(
				"com.qihoo360.messager.action.refreshbra")&&activity.searchAdapter!=null) {
			String search = ContactsListActivity.getSearchEdit(activity).getText().toString();
			if(!TextUtils.isEmpty(search)){
				activity.searchAdapter.replaceItems(ContactsListActivity.getSearcher(activity).search(search,true));
				activity.searchAdapter.notifyDataSetChanged();
			}
		}
	}
}
