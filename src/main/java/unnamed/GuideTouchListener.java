/*
 * Sends every touch on the guide view to the activity's gesture detector and always consumes it,
 * so the view's own touch handling never sees these events.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.ui.login.UserGuideActivity;

public class GuideTouchListener implements View.OnTouchListener {
    final UserGuideActivity activity;

    public GuideTouchListener(UserGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        UserGuideActivity.getGestureDetector(activity).onTouchEvent(event);
        return true;
    }
}
