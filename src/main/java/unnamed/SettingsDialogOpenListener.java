/*
 * Opens a ConfirmDialog2 from settings after two checks: with networking turned off it shows the
 * message mode dialog instead, and with no network connected it shows a no-network toast instead.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class SettingsDialogOpenListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    public SettingsDialogOpenListener(SettingsMain settingsMain) {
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
        } else {
            ConfirmDialog2 dialog = new ConfirmDialog2(this.settingsMain, this.settingsMain);
            dialog.show();
        }
    }
}
