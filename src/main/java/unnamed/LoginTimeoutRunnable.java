/*
 * Runs when a weibo login takes too long. It cancels the running auth task if there is one,
 * removes any pending timeout callback and shows a retry toast.
 */
package unnamed;

import android.widget.Toast;

import com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin;

public class LoginTimeoutRunnable implements Runnable {

	final SinaWeiboLogin login;

	public LoginTimeoutRunnable(SinaWeiboLogin sinaWeiboLogin) {
		login = sinaWeiboLogin;
	}

	@Override
	public void run() {
		try {
			if (SinaWeiboLogin.getLoginTask(login) != null) {
				SinaWeiboLogin.getLoginTask(login).cancel(true);
			}
			// Removing the callback makes sure a timeout that was posted again does not fire a
			// second time. Any exception here is printed, so the runnable never throws.
			SinaWeiboLogin.getHandler(login).removeCallbacks(login.timeoutTask);
			Toast.makeText(login, "登录超时,请重试.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
