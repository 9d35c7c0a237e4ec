package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

/**
 * Opens NewContactActivity prefilled with the row's number. The adapter uses it only for rows with
 * no buddy and no contact id above 0.
 */
class NewContactClickListener implements View.OnClickListener {

	final String phoneNumber;
	final ChatListAdapter adapter ;
	NewContactClickListener(ChatListAdapter adapter,String phoneNumber) {
		this.adapter = adapter;
		this.phoneNumber = phoneNumber;
	}

	public void onClick(View v) {
		Intent i = new Intent(adapter.list, NewContactActivity.class);
		i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber",
				phoneNumber);
		adapter
				.list.startActivity(i);
	}

}
