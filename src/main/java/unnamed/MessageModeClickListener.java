/*
 * Opens the message mode settings: each click on the attached view starts the SettingMessageMode
 * activity from the held settings activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingMessageMode;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class MessageModeClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public MessageModeClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, SettingMessageMode.class));
    }
}
