/*
 * Handles a choice in a dialog about the number typed on the dialer pad: 0 opens the app's
 * new-contact screen, 1 opens the platform insert-or-edit contact screen, and 2 opens a single
 * chat in a new task.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class DialerOptionsListener implements DialogInterface.OnClickListener {
    final DialerPad dialerPad;

    public DialerOptionsListener(DialerPad pad) {
        this.dialerPad = pad;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The number is read when the choice is made, so it reflects the digits shown at that
        // moment.
        String phoneNumber = DialerPad.getDigitsInput(dialerPad).getText().toString();
        if (which == 0) {
            Intent intent = new Intent(dialerPad, NewContactActivity.class);
            intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
            dialerPad.startActivity(intent);
        } else if (which == 1) {
            Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.putExtra("phone", phoneNumber);
            intent.setType(ContactUtils.getContactMimeType());
            dialerPad.startActivity(intent);
        } else if (which == 2) {
            Intent intent = new Intent(dialerPad, SingleChatDetail.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
            dialerPad.startActivity(intent);
        }
        // Any other index starts nothing, and the dialog is dismissed in every case.
        dialog.dismiss();
    }
}
