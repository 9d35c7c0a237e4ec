package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class InviteSmsTask extends AsyncTask {

	public InviteSmsTask(AddBuddyActivity addBuddyActivity, Context context, String title,
			String message) {
		super();
		this.activity = addBuddyActivity;
		this.context = context;
		this.progress = new ProgressDialogHelper(context, this, title, message);
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		return this.sendInvites((String[])paramArrayOfParams);
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.progress.dismiss();
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		this.onInvitesSent((Integer)paramObject);
	}

	

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// If showing the dialog fails, the error is printed and swallowed, so the background
		// sending still runs.
		try{
			this.progress.setHorizontal();
			this.progress.show();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the first argument is used as the message body. Empty numbers are skipped but still
	 * count toward progress, so the bar always reaches the total. Returns 0 in every case.
	 */
	protected Integer sendInvites(String... paramArrayOfString) {
		String s = paramArrayOfString[0];
		int totalCount = AddBuddyActivity.getSelectedNumbers(this.activity).size();
		this.progress.setMax(totalCount);
		for (int i = 0; i < totalCount; i++) {
			String the_number = (String) AddBuddyActivity.getSelectedNumbers(this.activity).get(i);
			if (!TextUtils.isEmpty(the_number)) {
				Utils.sendTextSms(this.activity, the_number, s);
				Utils.insertSms(this.context, the_number, System.currentTimeMillis(), s, 2, 1);
			}
			this.progress.setProgress(i + 1);
		}
		return 0;
	}
	
	protected void onInvitesSent(Integer paramInteger) {
		this.progress.dismiss();
		Toast.makeText(this.context, "发送完毕", Toast.LENGTH_SHORT).show();
		this.activity.finish();
	}

	private Context context = null;
	private ProgressDialogHelper progress = null;
	final AddBuddyActivity activity;
}
