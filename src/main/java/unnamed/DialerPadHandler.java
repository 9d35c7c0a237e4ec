/*
 * On message 0, gives the dialer pad's digit field focus; every message, whatever its code, also
 * requests portrait orientation before the default handling.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;

public class DialerPadHandler extends Handler {
    final DialerPad dialerPad;
    public DialerPadHandler(DialerPad dialerPad) {
        super();
        this.dialerPad = dialerPad;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The field must also be focusable in touch mode, or requestFocus would fail while
                // the screen is in touch mode.
                DialerPad.getDigitsInput(this.dialerPad).setFocusable(true);
                DialerPad.getDigitsInput(this.dialerPad).setFocusableInTouchMode(true);
                DialerPad.getDigitsInput(this.dialerPad).requestFocus();
                break;
        }
        dialerPad.setRequestedOrientation(1);
        super.handleMessage(msg);
    }
}
