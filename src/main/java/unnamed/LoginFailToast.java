/*
 * Runnable that shows the login-failure string as a long toast on the registration activity.
 * RegisterResponseHandler posts it through its handler when the login after registration fails.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class LoginFailToast implements Runnable {
    final RegisterResponseHandler outer;
    LoginFailToast(RegisterResponseHandler responseHandler) {
        outer = responseHandler;
    }

    @Override
    public void run() {
        Toast.makeText(
                outer.activity,
                outer.activity.getString(R.string.reg_login_fail_msg),
                Toast.LENGTH_LONG).show();
    }
}
