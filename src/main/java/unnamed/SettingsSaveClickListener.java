/*
 * Validates the text from the settings input dialog and starts a SyncTask to save it. In PD mode
 * the first field goes through LoginHelper.validatePassword and the second field must be
 * non-empty; every other mode checks the first field with LoginHelper.isValidNickname. Failing
 * input only shows a toast, and the task is never executed.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class SettingsSaveClickListener implements DialogInterface.OnClickListener {
    final EditText m_txtInputName;
    final String m_strMode;
    final SettingsMain settingsMain;
    final EditText m_txtInputPass;

    public SettingsSaveClickListener(SettingsMain settingsMain, EditText inputName, String mode, EditText inputPass) {
        super();
        this.settingsMain = settingsMain;
        this.m_txtInputName = inputName;
        this.m_strMode = mode;
        this.m_txtInputPass = inputPass;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SyncTask task = new SyncTask(this.settingsMain, this.settingsMain, "正在同步", "请稍候...");
        // Only the first field is trimmed; the second field is passed exactly as typed.
        String input = this.m_txtInputName.getText().toString().trim();
        if ("PD".equals(this.m_strMode)) {
            String pass = this.m_txtInputPass.getText().toString();
            if (!TextUtils.isEmpty(pass)) {
                int check = LoginHelper.validatePassword(input);
                // -1 and -2 are the validator's rejections, shown as the 6 to 16 character rule
                // and the illegal-character message; any other value runs the task with mode,
                // first field and second field in that order.
                if (-1 == check) {
                    Toast.makeText(this.settingsMain, "密码输入错误，请输入6~16个合法字符", Toast.LENGTH_LONG).show();
                } else if (-2 == check) {
                    Toast.makeText(this.settingsMain, "密码输入错误，有非法字符", Toast.LENGTH_LONG).show();
                } else {
                    task.execute(new String[] {this.m_strMode, input, pass});
                }
            } else {
                Toast.makeText(this.settingsMain, "密码输入为空...", Toast.LENGTH_LONG).show();
            }
        } else if (!LoginHelper.isValidNickname(input)) {
            Toast.makeText(this.settingsMain, "请填写正确的姓名，字符个数1-32", Toast.LENGTH_LONG).show();
        } else {
            task.execute(new String[] {this.m_strMode, input});
        }
    }
}
