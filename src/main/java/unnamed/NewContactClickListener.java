package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

public class NewContactClickListener implements View.OnClickListener{

	final ContactsListActivity activity;
	
	public NewContactClickListener(ContactsListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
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
