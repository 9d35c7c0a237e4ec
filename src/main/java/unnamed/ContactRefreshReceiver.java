/*
 * Keeps an open contact detail screen in step with contact changes: on the refresh-contact action
 * for the same contact id, it closes the screen when the contact was deleted and reloads it
 * otherwise.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.addressbook.ui.ContactDetail;

public class ContactRefreshReceiver extends BroadcastReceiver {
    final ContactDetail contactDetail;

    public ContactRefreshReceiver(ContactDetail contactDetail1) {
        super();
        contactDetail = contactDetail1;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!action.equals("com.qihoo360.messager.action.refreshcontact"))
            return;
        // A missing id reads as -1, so it matches only a screen whose contact id is -1.
        long contactId = intent.getLongExtra("contactid", -1L);
        boolean isDelete = intent.getBooleanExtra("isDelete", false);
        if (ContactDetail.getContactId(contactDetail) == contactId) {
            if (isDelete) {
                contactDetail.finish();
            } else {
                ContactDetail.loadContact(contactDetail);
            }
        }
    }
}
