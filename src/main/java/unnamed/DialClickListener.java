/*
 * Click listener for a detail row's dial icon; it hands the number captured at bind time, with the
 * context, to Utils.dialPhone.
 */
package unnamed;

import android.content.Context;
import android.view.View;

class DialClickListener implements View.OnClickListener{
	final ContactDetailAdapter adapter;
	final Context context;
	final String number;
	DialClickListener(ContactDetailAdapter adapter, Context context, String number){
		this.adapter = adapter;
		this.context = context;
		this.number = number;
	}
	public void onClick(View v) {
		Utils.dialPhone(context, number);
			
		}
}
