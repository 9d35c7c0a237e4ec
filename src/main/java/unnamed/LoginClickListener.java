/*
 * Click handler for the weibo login button. It first checks that the background service client is
 * connected, logged in and has a connection. It then reads the account and password fields and
 * starts an auth task with them. Toasts report being offline or an empty field.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin;

public class LoginClickListener implements View.OnClickListener {

	final SinaWeiboLogin login;

	public LoginClickListener(SinaWeiboLogin sinaWeiboLogin) {
		login = sinaWeiboLogin;
	}

	@Override
	public void onClick(View v) {
		// The login is refused unless all three checks pass: the client is connected, the client
		// is logged in and the connection is non-null.
		if (!(BgService.client.isConnected() && BgService.client.isLoggedIn()) || BgService.client.getConnection() == null) {
			Toast.makeText(login, login.getString(R.string.warn_offline),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// The shared weibo client is initialised with the application context before any auth task
		// can use it.
		WeiboClient.getInstance().init(login.getApplicationContext());
		String name = SinaWeiboLogin.getAccountField(login).getText().toString();
		String password = SinaWeiboLogin.getPasswordField(login).getText().toString();
		if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(password)) {
			// The new task is stored on the login screen so the timeout runnable can later find it
			// and cancel it.
			SinaWeiboLogin.setLoginTask(login, new WeiboAuthTask(login, login.getApplicationContext()));
			SinaWeiboLogin.getLoginTask(login).execute(name, password);
		} else {			
			Toast.makeText(login, "账号和密码不能为空.", Toast.LENGTH_LONG)
			.show();
		}
	}
}
