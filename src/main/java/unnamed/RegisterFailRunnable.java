/*
 * Runs on the step's handler once registration retries have timed out: shows the long failure
 * toast, then switches the step to its activation-expired display.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

class RegisterFailRunnable implements Runnable {
    final RegisterResponseHandler2 owner;

    RegisterFailRunnable(RegisterResponseHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Toast.makeText(owner.step, owner.step.getString(R.string.reg_fail_msg),
                Toast.LENGTH_LONG).show();
        UpSmsRegisterStep2.showActivationExpired(owner.step);
    }
}
