/*
 * Touch listener that claims every event. Because returning true marks the event as handled, the
 * view's own touch handling never runs.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

/**
 * OnTouchListener that does nothing (consumes touch events, and thus disables
 * user interaction)
 */
public class TouchConsumeListener implements View.OnTouchListener {
    final UpSmsRegisterStep2 step;

    public TouchConsumeListener(UpSmsRegisterStep2 outer) {
        step = outer;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // this onTouchListener removes all touch event listeners by returning
        // true;
        return true;
    }
}
