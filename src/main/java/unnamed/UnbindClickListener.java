/*
 * Starts unbinding the account's number from settings after a confirmation. With networking turned
 * off it shows the message mode dialog and with no network connected a toast; otherwise a
 * MutableButtonDialog with the unbind title and message is shown, passing null for both button
 * labels, and UnbindConfirmCallback acts on the answer.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class UnbindClickListener implements View.OnClickListener {
    final SettingsMain settingsMain;

    // 解绑号码
    public UnbindClickListener(SettingsMain settingsMain) {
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
            UnbindConfirmCallback callback = new UnbindConfirmCallback(this);
            new MutableButtonDialog(this.settingsMain, 0, this.settingsMain.getString(R.string.warn_dlg_unbind_title),
                    this.settingsMain.getString(R.string.warn_dlg_unbind_msg), null, null, callback).show();
        }
    }
}
