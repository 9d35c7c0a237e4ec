/*
 * Submits the registration with its three public fields, which start null and must be filled
 * before the task is posted. The instance returned by getRegisterTask is the one the response
 * handler reposts and CancelTimerCallback removes.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class RegisterTask implements Runnable {
    final UpSmsRegisterStep2 step;
    public String phoneNumber;
    public String code;
    public String password;

    public RegisterTask(UpSmsRegisterStep2 step) {
        this.step = step;
        this.phoneNumber = null;
        this.code = null;
        this.password = null;
    }

    @Override
    public void run() {
        UpSmsRegisterStep2.submitRegister(step, phoneNumber, code, password);
    }
}
