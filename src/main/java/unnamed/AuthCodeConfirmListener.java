/*
 * Checks that the auth code field holds exactly four characters, stores the text on RegisterStep2
 * and calls proceed. Any other length shows a short toast and stops.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.login.RegisterStep2;

/**
 * OnClickListener that checks the entered auth code and proceeds with it
 */
public class AuthCodeConfirmListener implements View.OnClickListener {
    final RegisterStep2 step;

    public AuthCodeConfirmListener(RegisterStep2 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        // validate input
        int test = RegisterStep2.getAuthCodeInput(step).getText().length();
        // Only the length is checked here, so four non-digit characters also pass this test.
        if (test != 4) {
            Toast.makeText(step,
                    "当前输入的验证码无效，正确的验证码为四位数字 。", Toast.LENGTH_SHORT).show();
            return;
        }

        // set authCode
        RegisterStep2.setAuthCode(step,
                RegisterStep2.getAuthCodeInput(step).getText().toString());
        RegisterStep2.proceed(step);
    }
}
