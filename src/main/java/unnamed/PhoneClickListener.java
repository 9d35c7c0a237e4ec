/*
 * Starts a phone number change. If the connection is switched off, it first shows a warning whose
 * confirm callback opens the dialog; otherwise it opens the "PN" edit dialog directly.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class PhoneClickListener implements View.OnClickListener {
    final SettingMyAccount account;

    public PhoneClickListener(SettingMyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(account)) {
            AppEnv.showConnectionOffWarning(account,
                    new PhoneChangeCallback(this));
        } else {
            SettingMyAccount.openEditDialog(account,"请输入新的手机号","PN");
        }
    }
}
