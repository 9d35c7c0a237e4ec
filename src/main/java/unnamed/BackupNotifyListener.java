/*
 * Dialog click handler that, when the dialog's checkbox is ticked, stores false under
 * DATAMANAGE_BACKUP_NOTIFY_FLAG in the default shared preferences, then starts
 * DataManageActivity.checkLoginThenBackup.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class BackupNotifyListener implements DialogInterface.OnClickListener
{
    final DataManageActivity activity;
    final CheckBox checkBox;
    
    public BackupNotifyListener(final DataManageActivity dataManageActivity, final CheckBox checkBox) {
        this.activity = dataManageActivity;
        this.checkBox = checkBox;
    }
    
    /**
     * The button index n is ignored, so any button sharing this listener ends in
     * checkLoginThenBackup whether or not the box is ticked.
     */
    @Override
    public void onClick(final DialogInterface dialogInterface, final int n) {
        if (this.checkBox.isChecked()) {
            final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.activity).edit();
            edit.putBoolean("DATAMANAGE_BACKUP_NOTIFY_FLAG", false);
            // commit writes synchronously, so the flag is stored before the backup flow starts.
            edit.commit();
        }
        DataManageActivity.checkLoginThenBackup(this.activity);
    }
}
