package unnamed;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageCancelListener implements DialogInterface.OnCancelListener {

	public DataManageCancelListener(DataManageActivity dataManageActivity) {
		this.activity = dataManageActivity;		
	}

	@Override
	public void onCancel(DialogInterface paramDialogInterface) {
		if (DataManageActivity.getTask(this.activity) != null) {
			DataManageActivity.getTask(this.activity).cancel(true);
			DataManageActivity.setTask(this.activity, (AsyncTask) null);
		}
	}
	
	final DataManageActivity activity;

}
