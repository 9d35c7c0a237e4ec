package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

/**
 * From the contacts list it opens an empty NewContactActivity. From a chat-list row it opens
 * NewContactActivity prefilled with the row's number; the adapter uses it only for rows with no
 * buddy and no contact id above 0.
 */
public class NewContactClickListener implements View.OnClickListener{

	final ContactsListActivity activity;
	final String phoneNumber;
	final ChatListAdapter adapter ;
	
	public NewContactClickListener(ContactsListActivity activity){
		this.activity = activity;
		this.adapter = null;
		this.phoneNumber = null;
	}

	NewContactClickListener(ChatListAdapter adapter,String phoneNumber) {
		this.activity = null;
		this.adapter = adapter;
		this.phoneNumber = phoneNumber;
	}
	
	public void onClick(View v) {
		if (adapter != null) {
			Intent i = new Intent(adapter.list, NewContactActivity.class);
			i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber",
					phoneNumber);
			adapter
					.list.startActivity(i);
			return;
		}
		Activity mainActivity = null;
		// When the activity sits two parents deep, the grandparent starts the editor with request
		// code 1 so it gets the result. Otherwise the editor starts with no result.
		if(activity.getParent()!=null&&activity.getParent().getParent()!=null){
			mainActivity = (Activity) activity.getParent().getParent();
		}
		Intent intent = new Intent(activity, NewContactActivity.class);
		if(mainActivity!=null){
			mainActivity.startActivityForResult(intent, 1);
		}else{
			activity.startActivity(intent);
		}
		DataService.setState(6, 0, -1, -1, null);
	}

}
