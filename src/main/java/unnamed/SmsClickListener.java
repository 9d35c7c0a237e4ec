/*
 * Click listener for the SMS icon of a ContactDetailAdapter row, holding that adapter.
 */
package unnamed;

import android.view.View;

class SmsClickListener implements View.OnClickListener{
	final ContactDetailAdapter adapter;
	SmsClickListener(ContactDetailAdapter adapter){
		this.adapter = adapter;
	}
	public void onClick(View v) {
		
	}
}
