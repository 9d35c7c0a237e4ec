/*
 * Starts a password change. If the connection is switched off, it first shows a warning whose
 * confirm callback opens the dialog; otherwise it opens the "PD" edit dialog directly.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class PasswordClickListener implements View.OnClickListener {
    final SettingMyAccount account;

    public PasswordClickListener(SettingMyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(account)) {
            AppEnv.showConnectionOffWarning(account,
                    new PasswordChangeCallback(this));
        } else {
            SettingMyAccount.openEditDialog(account,"修改密码","PD");
        }
    }
}
