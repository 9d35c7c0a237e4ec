/*
 * Applies a connection on/off choice once confirmed. Offline mode is stored as the inverse of
 * enabled, then an ordered broadcast is sent so receivers can react to the change. Cancelling
 * changes nothing.
 */
package unnamed;

import android.content.Intent;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class ConnectionChangeCallback extends DialogCallback {
		final MainTabBase tab;
		final boolean enabled;

		public ConnectionChangeCallback(MainTabBase tab, boolean enabled) {
			this.tab = tab;
			this.enabled = enabled;
		}

		@Override
		public void onConfirm() {
			SettingsMain.setOfflineMode(tab, !enabled);
			tab.sendOrderedBroadcast(new Intent(
					"com.qihoo360.gaoyaguo.connectionchange"), null);
		}

		@Override
		public void onCancel() {
			// Just do nothing
		}
	}
