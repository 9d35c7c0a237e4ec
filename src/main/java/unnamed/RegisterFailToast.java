/*
 * Runnable that shows the registration-failure string as a long toast on the activity. It is
 * posted through a handler when the reply is null or cannot be parsed.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class RegisterFailToast implements Runnable {
    final RegisterResponseHandler outer;

    RegisterFailToast(RegisterResponseHandler responseHandler) {
        outer = responseHandler;
    }

    @Override
    public void run() {
        Toast.makeText(
                outer.activity,
                outer.activity.getString(R.string.reg_fail_msg),
                Toast.LENGTH_LONG).show();
    }
}
