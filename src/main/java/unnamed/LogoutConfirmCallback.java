/*
 * Handles the answer to the dialog that asks to turn networking off. Cancel puts the offline-mode
 * row back to its unchecked icon and stores turn_off_connection as false, undoing the value
 * SettingsToggleTouchListener already committed; confirm broadcasts the logout action and logs out
 * the settings activity's client.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

class LogoutConfirmCallback extends DialogCallback {
    final unnamed.SettingsToggleTouchListener parent;

    LogoutConfirmCallback(unnamed.SettingsToggleTouchListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onCancel() {
        SettingsMain.getOfflineModeView(this.parent.settingsMain).setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.settings_item_icon_mode_offline, 0, R.drawable.unchecked, 0);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.parent.settingsMain).edit();
        editor.putBoolean("turn_off_connection", false);
        editor.commit();
    }

    @Override
    public void onConfirm() {
        this.parent.settingsMain.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.logout"));
        SettingsMain.getClient(this.parent.settingsMain).logout();
    }
}
