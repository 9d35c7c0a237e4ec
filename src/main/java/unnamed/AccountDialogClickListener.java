/*
 * Shows a fresh ConfirmDialog2 on every click, passing the account screen in both constructor
 * slots; no dialog instance is kept or reused between clicks.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class AccountDialogClickListener implements View.OnClickListener {
    final SettingMyAccount account;

    public AccountDialogClickListener(SettingMyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(View v) {
        new ConfirmDialog2(this.account, this.account).show();
    }
}
