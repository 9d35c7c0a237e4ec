/*
 * Opens the feedback screen: each click on the attached view starts the SettingFeedback activity
 * from the held settings activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingFeedback;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class FeedbackClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public FeedbackClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, SettingFeedback.class));
    }
}
