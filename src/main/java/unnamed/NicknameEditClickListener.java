/*
 * Lets the user edit their nickname from settings only when networking is switched on and a
 * network is connected. Otherwise it shows the message mode dialog or a no-network toast; when
 * both checks pass it opens the input dialog in NM mode.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class NicknameEditClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public NicknameEditClickListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(View view) {
        if (AppEnv.isConnectionTurnedOff(this.settingsMain)) {
            AppEnv.showMessageModeDialog(this.settingsMain);
            return;
        }

        if (!Utils.isNetworkConnected(this.settingsMain.getApplicationContext())) {
            Toast.makeText(this.settingsMain.getApplicationContext(), R.string.err_no_network, Toast.LENGTH_SHORT).show();
            return;
        }

        SettingsMain.showInputDialog(this.settingsMain, "请输入新的口信名", "NM");
    }
}
