/*
 * Runnable posted to the registration step's handler to show the fixed fetch-failed toast when the
 * auth-code request returned nothing.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.R;

class AuthCodeNullToast implements Runnable {
    final AuthCodeResponseHandler outer;

    AuthCodeNullToast(AuthCodeResponseHandler handler) {
        outer = handler;
    }

    @Override
    public void run() {
        Toast.makeText(outer.step,
                R.string.reg_fetching_authcode_fail,
                Toast.LENGTH_LONG).show();
    }
}
