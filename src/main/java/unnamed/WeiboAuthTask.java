/*
 * Runs a weibo login in the background for the login screen. Before it starts, it hides the
 * keyboard, shows the progress dialog and posts a 30 second timeout. The client's result code then
 * picks what happens: 0 saves the user name and opens the buddy invite screen, 1 reports a network
 * problem and closes the screen, 2 reports wrong credentials and 3 reports a missing weibo
 * account.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;
import com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin;

public class WeiboAuthTask extends AsyncTask<String, Integer, Integer> {

	final SinaWeiboLogin login;
	private Context context = null;

	public WeiboAuthTask(SinaWeiboLogin sinaWeiboLogin, Context c) {
		login = sinaWeiboLogin;
		context = c;
	}

	protected Integer authorize(String... params) {
		// Any exception during login becomes result 1, the same code as a network failure.
		int ret = 1;
		try {
			String name = params[0];
			String password = params[1];

			ret = WeiboClient.getInstance().login(name, password);
		} catch (Exception e) {
			e.printStackTrace();
			WeiboClient.getInstance();
			ret = 1;
		}
		return ret;
	}

	/**
	 * 授权结果后处理.
	 */
	protected void onAuthResult(Integer ret) {
		Activity source = login;
		// The dialog is dismissed and the pending timeout is removed first, so the timeout cannot
		// fire after a result arrives.
		SinaWeiboLogin.getProgressDialog(login).dismiss();
		SinaWeiboLogin.getHandler(login).removeCallbacks(login.timeoutTask);
		switch (ret) {
		// On success, the account field's text is saved as the weibo user name and the invite
		// screen replaces the login screen.
		case 0:
			Utils.doNothing("SinaWeiboLogin",
					"----------------------------------------------- 1   RESULT_OK!");
			AccountPrefs aps = AccountPrefs.getInstance(context
					.getApplicationContext());
			aps.setSinaWeiboUsername(SinaWeiboLogin.getAccountField(login).getText()
					.toString());
			Intent intent = new Intent();
			intent.setClass(source, InviteWeiboBuddy.class);
			source.startActivity(intent);
			source.finish();
			break;
		// Code 1 closes the login screen after the toast.
		case 1:
			Utils.doNothing("SinaWeiboLogin",
					"----------------------------------------------- 2   RESULT_CANCELED!");
			Toast.makeText(source, "微博授权遇到异常,请确认网络是否连接正常.",
					Toast.LENGTH_LONG).show();
			
			source.finish();
			break;
		// Codes 2 and 3 keep the screen open so the user can try again. Any other code only
		// dismisses the dialog.
		case 2:
			Toast.makeText(source, "账号或密码错误,请重新输入.", Toast.LENGTH_LONG).show();
			break;
		case 3:
			Toast.makeText(source, "没有开通微博,请开通后进行授权.", Toast.LENGTH_LONG)
					.show();
			break;
		}
	}

	protected void publishProgressValues(Integer... progress) {
	}

	@Override
	protected Integer doInBackground(String... params) {
		return authorize(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task only dismisses the dialog. The timeout callback is not removed here.
		SinaWeiboLogin.getProgressDialog(login).dismiss();
		Utils.doNothing("SinaWeiboLogin",
				"----------------------------------------------- 3   onCancelled!");
	}

	@Override
	protected void onPostExecute(Integer result) {
		onAuthResult(result);
	}

	@Override
	protected void onPreExecute() {
		// The keyboard is hidden and the dialog shown before the timeout is armed.
		super.onPreExecute();
		((InputMethodManager) context.getSystemService(
				Context.INPUT_METHOD_SERVICE)).toggleSoftInput(
				0, InputMethodManager.HIDE_NOT_ALWAYS);

		SinaWeiboLogin.getProgressDialog(login).show();
		// The timeout runnable fires after 30 seconds unless a result removes it first.
		SinaWeiboLogin.getHandler(login).postDelayed(login.timeoutTask, 30000L);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		publishProgressValues(values);
	}

}
