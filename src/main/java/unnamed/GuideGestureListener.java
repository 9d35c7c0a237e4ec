/*
 * Turns gestures on the guide's page flipper into page changes. A rightward fling faster than 200
 * px/s goes back unless the first page is showing. A leftward fling or a single tap goes forward,
 * and on the last of pageCount pages it opens the main tab screen and finishes the guide.
 */
package unnamed;

import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.qihoo360.kouxin.ui.login.UserGuideActivity;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class GuideGestureListener implements GestureDetector.OnGestureListener {
    final UserGuideActivity activity;
    final int pageCount;

    public GuideGestureListener(UserGuideActivity activity, int pageCount) {
        this.activity = activity;
        this.pageCount = pageCount;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {
        // Flings with a horizontal speed of 200 or less in either direction change nothing but are
        // still reported as handled. With pageCount 3, a leftward fling on child 2 leaves the
        // guide, while on child 0 or 1 it shows the next page.
        if (velocityX > 200) {
            if (UserGuideActivity.getFlipper(activity).getDisplayedChild() > 0) {
                UserGuideActivity.showPreviousPage(activity);
            }
        } else if (velocityX < -200) {
            if (UserGuideActivity.getFlipper(activity).getDisplayedChild() == pageCount - 1) {
                activity.startActivity(new Intent(activity, MainTabBase.class));
                activity.finish();
            } else {
                UserGuideActivity.showNextPage(activity);
            }
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap follows the same forward rule as a leftward fling, so the guide can be finished by
        // tapping alone.
        if (UserGuideActivity.getFlipper(activity).getDisplayedChild() == pageCount - 1) {
            activity.startActivity(new Intent(activity, MainTabBase.class));
            activity.finish();
        } else {
            UserGuideActivity.showNextPage(activity);
        }
        return true;
    }

}
