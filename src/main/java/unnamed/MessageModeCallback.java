/*
 * When confirmed, opens the message mode settings screen. The flags reuse an existing instance at
 * the top, clear any activities above it and request a new task. Cancelling does nothing.
 */
package unnamed;

import android.content.Intent;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.settings.SettingMessageMode;

public class MessageModeCallback extends DialogCallback {
    final MainTabBase tab;

    public MessageModeCallback(MainTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void onConfirm() {
        Intent i = new Intent(tab, SettingMessageMode.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        tab.startActivity(i);
    }

    @Override
    public void onCancel() {
    }
}
