/*
 * Holds the views of one contact row, plus its photo LoadRequest. ContactsAdapter and
 * SmartContactsAdapter look the views up once and reuse them when rows are recycled.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class ContactViewHolder {
	LoadRequest photo;
	View header;
	TextView headerText;
	TextView nameText;
	public TextView numberText;
	ImageView buddyIndicator;
	ImageView onlineIndicator;
	final ContactsListActivity activity;
	ContactViewHolder(ContactsListActivity activity){
		this.activity = activity;
	}
}
