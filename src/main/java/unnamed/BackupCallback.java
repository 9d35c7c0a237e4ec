/*
 * Finishes a backup request: it dismisses and clears the activity's progress dialog, then posts
 * the outcome to the activity's handler. It sends message 1 with the parsed response when a result
 * string arrived, and an empty message -1 when the result is null.
 */
package unnamed;

import android.os.Message;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class BackupCallback implements ResultCallback{
	final DataManageActivity	activity;

	public BackupCallback(
			DataManageActivity activity){
		this.activity = activity;
	}

	@Override
	public void onResult(RequestTask request, Object result)
	{
		if (DataManageActivity.getProgressDialog(activity) != null)
		{
			DataManageActivity.getProgressDialog(activity).dismiss();
			DataManageActivity.setProgressDialog(activity, null);
		}
		if (result != null)
		{
			// A non-null result is cast to String, so a result of any other type fails here.
			String retStr = (String) result;
			ResponseData resp = ProtocolUtils.parseResponseFromString(retStr);
			Message msg = DataManageActivity.getHandler(activity).obtainMessage(1);
			msg.obj = resp;
			msg.sendToTarget();
		}
		else
		{
			DataManageActivity.getHandler(activity).sendEmptyMessage(-1);
		}

	}
}
