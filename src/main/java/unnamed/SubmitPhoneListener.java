/*
 * Checks the phone number and network connectivity, in that order, before asking the first
 * registration step to request an auth code.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.RegisterStep1;

/**
 * OnClickListener that verifies phone number and network connectivity before
 * requesting an auth code
 */
public class SubmitPhoneListener implements View.OnClickListener {
    final RegisterStep1 step;

    public SubmitPhoneListener(RegisterStep1 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        // fetch input phone number
        String phone = RegisterStep1.getAccountInput(step).getText().toString();
        // isValidPhone would also reject an empty string. This earlier check only gives the empty
        // field its own message.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(step, "手机号不能为空", Toast.LENGTH_LONG).show();
            return;
        } else if (!LoginHelper.isValidPhone(phone)) {
            Toast.makeText(step, "手机号输入错误，请输入真实的手机号", Toast.LENGTH_LONG)
                    .show();
            return;
        }

        // confirm network connectivity
        if (!Utils.isNetworkConnected(step)) {
            Toast.makeText(step,
                    step.getString(R.string.error_msg_no_connection_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after every check has passed; each failure returns early after its own long
        // toast.
        RegisterStep1.startAuthCodeRequest(step);
    }
}
