/*
 * Dialog callback that finishes the registration step on confirm and leaves it open on cancel.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class CloseStepCallback extends DialogCallback {
    final UpSmsRegisterStep2 activity;

    public CloseStepCallback(UpSmsRegisterStep2 step) {
        this.activity = step;
    }

    @Override
    public void onConfirm() {
        activity.finish();
    }

    @Override
    public void onCancel() {
        // do nothing
    }

}
