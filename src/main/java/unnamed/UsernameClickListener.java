/*
 * Starts a username change. If the connection is switched off, it first shows a warning whose
 * confirm callback opens the dialog; otherwise it opens the "NM" edit dialog directly.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class UsernameClickListener implements View.OnClickListener {
    final SettingMyAccount account;

    public UsernameClickListener(SettingMyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(account)) {
            AppEnv.showConnectionOffWarning(account,
                    new UsernameChangeCallback(this));
        } else {
            SettingMyAccount.openEditDialog(account,"请输入新的用户名","NM");
        }
    }
}
