/*
 * Checks the nickname only when its field is visible, then checks network connectivity, and
 * finally shows a two-button dialog. The dialog's answer goes to NicknameConfirmCallback, which
 * registers either way.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

/**
 * OnClickListener that checks nickname, checks network connectivity, and then
 * asks whether the addressbook may be used before registering with the nickname
 */
public class NicknameConfirmListener implements View.OnClickListener {
    final UpSmsRegisterStep2 step;

    public NicknameConfirmListener(UpSmsRegisterStep2 outer) {
        step = outer;
    }

    @Override
    public void onClick(View v) {
        String nickname = "";
        // When the field is hidden, validation is skipped and registration goes ahead with an
        // empty nickname.
        if (UpSmsRegisterStep2.getNicknameInput(step).getVisibility() == View.VISIBLE) {
            nickname = UpSmsRegisterStep2.getNicknameInput(step).getText()
                    .toString();
            // The nickname must be 1 to 32 UTF-16 units long. A failure shows a long toast and
            // stops before the network check.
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

        // The nickname is fixed when the button is clicked, so later edits to the field do not
        // reach registration.
        final NicknameConfirmCallback nicknameConfirmCallback
                = new NicknameConfirmCallback(this, nickname);
        String baseMessage, agreeText, disagreeText;
        int iconResId;

        // 默认弹框内容
        baseMessage = "是否允许口信使用您的通讯录信息，查看哪些联系人可以发送免费信息，口信不会保存您的通讯录信息，也不会将其用作其他用途。";
        iconResId = 0; // no icon
        agreeText = "确定";
        disagreeText = "取消";

        // The new dialog is stored in the step's expiredDialog field, replacing whatever was held
        // there.
        step.expiredDialog = new MutableButtonDialog(step,
                iconResId, null // no title
                , baseMessage, agreeText, disagreeText,
                nicknameConfirmCallback);
        step.expiredDialog.show();
    }
}
