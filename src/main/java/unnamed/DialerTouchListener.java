package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

/**
 * Touch listener that notifies the dialer pad when it is pressed while the dialer tab is current.
 */
public class DialerTouchListener implements View.OnTouchListener {

    /**
     * Fires only on the initial press, and only while tab index 2 of the host's tab widget is
     * current.
     */
    final DialerPad dialerPad;
    final MainTabBase mainTabBase;

    public DialerTouchListener(DialerPad dialerPad, MainTabBase mainTabBase) {
        this.dialerPad = dialerPad;
        this.mainTabBase = mainTabBase;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && mainTabBase.tabHost.getCurrentTab() == 2) {
            DialerPad.toggleDialpadFor(dialerPad);
        }
        // Returning false leaves the event unconsumed, so the pad's own touch handling still runs.
        return false;
    }
}
