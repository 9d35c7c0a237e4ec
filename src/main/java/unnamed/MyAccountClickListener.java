package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

/**
 * Opens the account screen from the account row, with no network or offline check.
 */
public class MyAccountClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public MyAccountClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, SettingMyAccount.class));
    }
}
