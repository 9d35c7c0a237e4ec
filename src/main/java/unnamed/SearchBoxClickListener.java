/*
 * Click listener for the search box. On the first tap it makes the search field focusable and
 * gives it focus, and on every tap it asks the input method manager to show the keyboard for it.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class SearchBoxClickListener implements View.OnClickListener{

	final ContactsListActivity activity;
	public SearchBoxClickListener(ContactsListActivity activity){
		this.activity = activity;
	}
	public void onClick(View v) {
		if(!ContactsListActivity.getSearchEdit(activity).isFocusable()) {
			ContactsListActivity.getSearchEdit(activity).setFocusable(true);
			ContactsListActivity.getSearchEdit(activity).setFocusableInTouchMode(true);
			ContactsListActivity.getSearchEdit(activity).requestFocus();
		}
		ContactsListActivity.getInputMethodManager(activity).showSoftInput(ContactsListActivity.getSearchEdit(activity), 2);
	}

	
}
