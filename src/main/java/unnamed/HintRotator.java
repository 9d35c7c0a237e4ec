/*
 * While the flipper shows child 1, moves the hint to the next loading text and schedules the next
 * tick. The current index is kept as an Integer in the hint view's tag, which must already be set,
 * and wraps at the array length. On any other child the cycle stops because nothing is
 * rescheduled.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

public class HintRotator implements Runnable {
    final UpSmsRegisterStep2 step;

    public HintRotator(UpSmsRegisterStep2 step) {
        this.step = step;
    }

    @Override
    public void run() {
        if (UpSmsRegisterStep2.getViewFlipper(step).getDisplayedChild() == 1) {
            Integer index = (Integer) UpSmsRegisterStep2.getHintView(step).getTag();
            index = (index + 1) % UpSmsRegisterStep2.loadingTexts.length;
            UpSmsRegisterStep2.getHintView(step).setText(UpSmsRegisterStep2.loadingTexts[index]);
            UpSmsRegisterStep2.getHintView(step).setTag(index);
            UpSmsRegisterStep2.postProgressTick(step);
        }
    }
}
