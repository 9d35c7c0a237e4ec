/*
 * Validates the text typed into an account edit dialog and, when it passes, hands it to an
 * AccountUpdateTask for syncing. The type code picks the path: "PD" requires a non-empty
 * confirmation field and then checks the password rules, while any other code checks the input as
 * a nickname. Each rejection shows a long toast and starts no task.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class AccountEditConfirmListener implements DialogInterface.OnClickListener {
    final SettingMyAccount account;
    final EditText inputField;
    /**
     * Edit kind code chosen by the caller; only "PD" gets the password path here.
     */
    final String type;
    final EditText confirmField;

    public AccountEditConfirmListener(SettingMyAccount account,
                                      EditText inputField, String type, EditText confirmField) {
        this.account = account;
        this.inputField = inputField;
        this.type = type;
        this.confirmField = confirmField;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Built before validation so every accepting branch can run it; when input is rejected the
        // task is never executed.
        AccountUpdateTask task = new AccountUpdateTask(account, account,
                "正在同步", "请稍候...");
        String modifyResult = inputField.getText().toString();
        if ("PD".equals(type)) { // 修改密码
            String confirmResult = confirmField.getText().toString();
            if (TextUtils.isEmpty(confirmResult)) {
                Toast.makeText(account, "密码输入为空...", Toast.LENGTH_LONG).show();
            } else {
                int validateRet = LoginHelper
                        .validatePassword(modifyResult);
                // validatePassword returns -1 for a length outside 6 to 16 and -2 for illegal
                // characters, matching the toasts below; any other value lets the update run.
                if (-1 == validateRet) {
                    Toast.makeText(account, "密码输入错误，请输入6~16个合法字符",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (-2 == validateRet) {
                        Toast.makeText(account, "密码输入错误，有非法字符", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Password updates pass three arguments, the type, the new value and the
                        // confirmation, while nickname updates pass only two.
                        task.execute(new String[]{type, modifyResult, confirmResult});
                    }
                }
            }
        } else {
            if (!LoginHelper.isValidNickname(modifyResult)) {
                Toast.makeText(account, "请填写正确的昵称，最长32个字符",
                        Toast.LENGTH_LONG).show();
            } else {
                task.execute(new String[]{type, modifyResult});
            }
        }
    }
}
