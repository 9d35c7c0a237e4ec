/*
 * Opens the buddy invite screen from settings, passing false in the invite_on_back extra; what
 * that flag changes is decided by BuddyInviteEntrypoint.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class BuddyInviteClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public BuddyInviteClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this.settingsMain, BuddyInviteEntrypoint.class);
        intent.putExtra("com.qihoo360.gaoyaguo.extra.invite_on_back", false);
        this.settingsMain.startActivity(intent);
    }
}
