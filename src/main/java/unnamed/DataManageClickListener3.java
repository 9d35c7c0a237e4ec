/*
 * Opens data management: each click on the attached settings item starts DataManageActivity from
 * the held settings activity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class DataManageClickListener3 implements View.OnClickListener {
    final SettingsMain settingsMain;

    public DataManageClickListener3(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        this.settingsMain.startActivity(new Intent(this.settingsMain, DataManageActivity.class));
    }
}
