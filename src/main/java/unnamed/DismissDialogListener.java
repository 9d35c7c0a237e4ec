/*
 * Closes the dialog whose button was pressed, whatever button index is passed, and reads no
 * account state.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    final SettingMyAccount account;

    public DismissDialogListener(SettingMyAccount account) {
        this.account = account;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
