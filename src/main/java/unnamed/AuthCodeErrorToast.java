/*
 * Runnable posted to the registration step's handler to show a long toast with the message built
 * from a failed auth-code response.
 */
package unnamed;

import android.widget.Toast;

class AuthCodeErrorToast implements Runnable {
    final AuthCodeResponseHandler outer;
    final String message;

    AuthCodeErrorToast(AuthCodeResponseHandler handler, String msgtext) {
        outer = handler;
        message = msgtext;
    }

    @Override
    public void run() {
        Toast.makeText(outer.step, message, Toast.LENGTH_LONG).show();
    }
}
