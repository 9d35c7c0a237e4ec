/*
 * Shows one fixed progress value on the registration step, setting the bar and its percent label
 * (for example 40%) together; post it to the UI thread.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class ProgressUpdater implements Runnable {
    final UpSmsRegisterStep2 step;
    final int progress;

    public ProgressUpdater(UpSmsRegisterStep2 step, int progress) {
        this.step = step;
        this.progress = progress;
    }

    @Override
    public void run() {
        UpSmsRegisterStep2.getProgressBar(step).setProgress(progress);
        UpSmsRegisterStep2.getProgressInfo(step).setText(progress + "%");
    }
}
