/*
 * Submit handler for the third registration step. It validates a visible nickname, requires
 * network connectivity, and then passes the nickname to RegisterStep3.showPrivacyDialog.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.RegisterStep3;

public class NicknameSubmitListener implements View.OnClickListener {
    final RegisterStep3 step;

    public NicknameSubmitListener(RegisterStep3 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        String nickname = "";
        // When the nickname field is hidden, an empty string is passed on without any check.
        if (RegisterStep3.getNicknameInput(step).getVisibility() == View.VISIBLE) {
            nickname = RegisterStep3.getNicknameInput(step).getText()
                    .toString();
            if (!LoginHelper.isValidNickname(nickname)) {
                Toast.makeText(step, "请填写正确的昵称，最长32个字符",
                        Toast.LENGTH_LONG).show();
                return;
            }
        }

        // confirm network connectivity
        if (!Utils.isNetworkConnected(step)) {
            Toast.makeText(step,
                    step.getString(R.string.error_msg_no_connection_available),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Reached only after both checks pass; each failure returns early after its own toast.
        RegisterStep3.showPrivacyDialog(step, nickname);
    }
}
