/*
 * Opens the agreement screen when a view in the about settings screen is clicked, using that
 * screen both as the intent context and as the activity that starts it.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.login.AgreementActivity;
import com.qihoo360.kouxin.ui.settings.SettingAbout;

public class AboutAgreementClickListener implements View.OnClickListener {
    final SettingAbout settings;

    public AboutAgreementClickListener(SettingAbout settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(settings, AgreementActivity.class);
        settings.startActivity(i);
    }
}
