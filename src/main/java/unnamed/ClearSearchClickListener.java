/*
 * Click listener that clears the text of the contacts list activity's search field. The null check
 * skips the clear when the activity has no search field yet.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class ClearSearchClickListener implements View.OnClickListener{

	final ContactsListActivity activity;
	
	public ClearSearchClickListener(ContactsListActivity activity){
		this.activity = activity;
	}
	
	public void onClick(View v) {
		if(ContactsListActivity.getSearchEdit(activity)!=null){
			ContactsListActivity.getSearchEdit(activity).getText().clear();
		}
	}

}
