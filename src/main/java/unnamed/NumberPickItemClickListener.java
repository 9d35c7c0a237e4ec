/*
 * Handles item clicks in the chooser that ContactDetail shows when a contact has several numbers.
 * It reads the picked number from the map at the clicked position. It then dials the number or
 * opens a chat for it, depending on the type code, and cancels the dialog it belongs to.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.kouxin.addressbook.ui.ContactDetail;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.List;
import java.util.Map;

public class NumberPickItemClickListener implements
		AdapterView.OnItemClickListener {
	
	final ContactDetail contactDetail;
	final ListView listView;
	/**
	 * Maps behind the chooser rows, each holding a phone number under the key "number".
	 */
	final List items;
	final int type;
	/**
	 * Context used both to dial and to start the chat activity.
	 */
	final Context context;
	final AlertDialog dialog;
	
	public NumberPickItemClickListener(ContactDetail contactDetail1, ListView listView,
			List items, int type, Context context, AlertDialog dialog) {
		contactDetail = contactDetail1;
		this.listView = listView;
		this.items = items;
		this.type = type;
		this.context = context;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int i, long l) {
		// Clicks from other lists are ignored. Position i indexes items, so items must follow the
		// list's order. Type 1 dials, type 2 opens a chat; every type cancels the dialog.
		if (listView.equals(adapterview)) {
			String number = (String) ((Map) items.get(i)).get("number");
			if(type == 1) {
			    Utils.dialPhone(context, number);
			} else {
				context.startActivity(new Intent(context, SingleChatDetail.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number));
			}
			dialog.cancel();
		}
	}
}
