/*
 * Posted when the server answers with result 3; returns the registration step to its input form on
 * the handler's thread.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

class RetryRegistrationRunnable implements Runnable {
    final RegisterResponseHandler2 owner;

    RetryRegistrationRunnable(RegisterResponseHandler2 owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        UpSmsRegisterStep2.returnToForm(owner.step);
    }
}
