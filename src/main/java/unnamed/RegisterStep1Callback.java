/*
 * Cancel callback that dismisses the first registration step's progress dialog, reached through
 * the static accessor.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.RegisterStep1;

public class RegisterStep1Callback implements CancelCallback {

    final RegisterStep1 step;

    public RegisterStep1Callback(RegisterStep1 outer) {
        step = outer;
    }

    @Override
    public void onCancel() {
        RegisterStep1.getProgressDialog(step).dismiss();
    }
}
