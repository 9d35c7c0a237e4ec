/*
 * On click, opens a single chat for the phone number fixed at construction, with
 * FLAG_ACTIVITY_NEW_TASK set, and passes the number under the same extra key used for the
 * new-contact screen.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class SingleChatClickListener implements View.OnClickListener {

    final DialerPad dialerPad;
    final String phoneNumber;

    public SingleChatClickListener(DialerPad dialerPad, String phoneNumber) {
        this.dialerPad = dialerPad;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(dialerPad, SingleChatDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
        dialerPad.startActivity(intent);
    }

}
