/*
 * Opens the message notification settings: each click on the attached view starts the
 * SettingsMessageNotification activity from the held settings activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.ui.settings.SettingsMessageNotification;

public class MessageNotificationClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public MessageNotificationClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, SettingsMessageNotification.class));
    }
}
