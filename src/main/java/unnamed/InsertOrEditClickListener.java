/*
 * On click, opens the platform insert-or-edit contact screen for the phone number fixed at
 * construction, typed with the contact MIME type from ContactUtils, so the number can go into a
 * new or existing contact.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;

public class InsertOrEditClickListener implements View.OnClickListener {

    final DialerPad dialerPad;
    final String phoneNumber;

    public InsertOrEditClickListener(DialerPad dialerPad, String phoneNumber) {
        this.dialerPad = dialerPad;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
        intent.putExtra("phone", phoneNumber);
        intent.setType(ContactUtils.getContactMimeType());
        dialerPad.startActivity(intent);
    }

}
