/*
 * On cancel, removes the activity's pending register task from its handler, so a scheduled
 * registration retry does not run.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class CancelTimerCallback implements CancelCallback {
    final UpSmsRegisterStep2 activity;

    public CancelTimerCallback(UpSmsRegisterStep2 step) {
        this.activity = step;
    }

    @Override
    public void onCancel() {
        activity.handler.removeCallbacks(UpSmsRegisterStep2.getRegisterTask(activity));
    }
}
