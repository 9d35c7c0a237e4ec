/*
 * On click, opens the app's new-contact screen and passes the phone number fixed at construction
 * under the same extra key that DialerOptionsListener uses for its first choice.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;

public class NewContactClickListener2 implements View.OnClickListener {

    final DialerPad dialerPad;
    final String phoneNumber;

    public NewContactClickListener2(DialerPad dialerPad, String phoneNumber) {
        this.dialerPad = dialerPad;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialerPad, NewContactActivity.class);
        intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
        dialerPad.startActivity(intent);
    }

}
