/*
 * Opens the about screen: each click on the attached view starts the SettingAbout activity from
 * the settings activity this listener holds.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingAbout;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class AboutClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public AboutClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, SettingAbout.class));
    }
}
