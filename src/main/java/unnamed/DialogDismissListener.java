/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed, and
 * does nothing else.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class DialogDismissListener implements DialogInterface.OnClickListener {
    final SettingsMain settingsMain;

    public DialogDismissListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
