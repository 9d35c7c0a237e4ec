/*
 * Confirms a data restore. If the checkbox is ticked, the restore reminder flag in the default
 * shared preferences is set to false. The login check and restore then start in every case.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataRecoveryConfirmListener implements DialogInterface.OnClickListener {
	final DataManageActivity activity;
	final CheckBox checkBox;

	public DataRecoveryConfirmListener(DataManageActivity activity,
			CheckBox checkBox) {
		this.activity = activity;
		this.checkBox = checkBox;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (checkBox.isChecked()) {
			final SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(activity);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("DATAMANAGE_RECOVE_NOTIFY_FLAG", false);
			// commit writes synchronously, so the flag is stored before the restore flow begins.
			edit.commit();
		}
		DataManageActivity.checkLoginThenRestore(activity);
	}
}
