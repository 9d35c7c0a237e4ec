/*
 * Handler for the contacts list: message 1 hides the overlay text view and message 2 clears the
 * activity's letter-touching flag. Other codes change nothing before the base handling runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;

public class ContactsListHandler extends Handler{
	final ContactsListActivity activity;
	public ContactsListHandler(ContactsListActivity activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		switch ( msg.what ) {
		case 1:
			ContactsListActivity.getOverlayText(activity).setVisibility(View.GONE);
			break;

		case 2:
			ContactsListActivity.setLetterTouching(activity, false);
			break;

		default:
			break;
		}
		super.handleMessage( msg );
	}
}
