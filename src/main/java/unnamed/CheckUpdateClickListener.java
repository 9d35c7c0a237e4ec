/*
 * Starts an update check on click: a CheckUpdateTask2 with a progress dialog for checking updates
 * runs with the single argument CKUPDATE.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class CheckUpdateClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public CheckUpdateClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        new CheckUpdateTask2(this.settingsMain, this.settingsMain, "检查更新", "请稍候...").execute(new String[] {"CKUPDATE"});
    }
}
