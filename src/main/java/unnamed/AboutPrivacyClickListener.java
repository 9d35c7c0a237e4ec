/*
 * Opens the privacy screen when a view in the about settings screen is clicked, using that screen
 * both as the intent context and as the activity that starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.login.PrivacyActivity;
import com.qihoo360.kouxin.ui.settings.SettingAbout;

public class AboutPrivacyClickListener implements View.OnClickListener {
    final SettingAbout settings;

    public AboutPrivacyClickListener(SettingAbout settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(settings, PrivacyActivity.class);
        settings.startActivity(i);
    }
}
