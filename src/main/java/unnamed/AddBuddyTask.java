package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class AddBuddyTask extends AsyncTask {

	public AddBuddyTask(AddBuddyActivity addBuddyActivity, Context context, String title,
			String message) {
		super();
		this.activity = addBuddyActivity;
		this.context = context;
		this.progress = new ProgressDialogHelper(context, this, title, message);
	}

	@Override
	protected Object doInBackground(Object[] paramArrayOfParams) {
		return this.checkBuddyExists((String[]) paramArrayOfParams);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		this.progress.dismiss();
	}

	@Override
	protected void onPostExecute(Object paramObject) {
		this.onCheckResult((SendResult) paramObject);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.progress.show();
	}

	@Override
	protected void onProgressUpdate(Object[] paramArrayOfProgress) {
		this.updateProgress(Arrays.copyOf(paramArrayOfProgress, paramArrayOfProgress.length, Integer[].class));
	}

	protected SendResult checkBuddyExists(String... paramArrayOfString) {
		this.account = paramArrayOfString[0];
		SendResult result = new SendResult();
		String name = account + "@im.example";
		if (BgService.client.addBuddy(name)) {
			result.code = 0;
		} else {
			result.code = -1;
		}
		return result;
	}

	/**
	 * Runs on the UI thread. A non-null description takes priority over the code and shows a long
	 * failure toast that includes it. Code 0 shows the success toast and closes the activity. Any
	 * other code shows a short failure toast and leaves the activity open.
	 */
	protected void onCheckResult(SendResult result) {
		this.progress.dismiss();
		if (result.description != null) {
			Toast.makeText(this.context, "添加失败  " + result.description, Toast.LENGTH_LONG)
					.show();
		} else if (result.code == 0) {
			Toast.makeText(this.context, R.string.add_buddy_success, Toast.LENGTH_SHORT).show();
			activity.finish();
		} else {
			Toast.makeText(this.context, "添加失败......", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The body is empty, so progress updates routed here from onProgressUpdate change nothing on
	 * screen.
	 */
	protected void updateProgress(Integer... paramVarArgs) {
	}

	private String account;
	private Context context = null;
	private ProgressDialogHelper progress = null;
	final AddBuddyActivity activity;
}
