/*
 * Click listener that starts DataManageActivity from the contacts list activity, passing no extras
 * and expecting no result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class DataManageClickListener implements View.OnClickListener{

	final ContactsListActivity activity;
	public DataManageClickListener(ContactsListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		activity.startActivity(new Intent(activity,DataManageActivity.class));
	}

}
