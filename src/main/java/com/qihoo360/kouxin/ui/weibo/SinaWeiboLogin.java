/*
 * Login screen that reads an account and password, sends the button click to LoginClickListener
 * and shows a progress dialog whose key events go to LoginKeyListener. A stored account name, if
 * there is one, fills the account field in advance. The running WeiboAuthTask, the dialog and the
 * handler sit in private fields, which code outside this class reaches through the static
 * accessors at the bottom. Pausing or destroying the screen dismisses the dialog, requests
 * cancellation of any stored task and removes the pending timeoutTask from the handler.
 */
package com.qihoo360.kouxin.ui.weibo;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.AccountPrefs;
import unnamed.LoginKeyListener;
import unnamed.LoginClickListener;
import unnamed.LoginTimeoutRunnable;
import unnamed.WeiboAuthTask;

public class SinaWeiboLogin extends ActivityBase {

	private EditText accountField;
	private EditText passwordField;
	private Button authButton;
	private WeiboAuthTask loginTask;
	private ProgressDialog progressDialog;
	/**
	 * Created while the activity is built on the main thread, so this Handler runs anything posted
	 * to it, such as timeoutTask, on that thread.
	 */
	private Handler handler = new Handler();
	private final int timeoutMs = 30000;
	private View.OnClickListener authClickListener = new LoginClickListener(this);
	/**
	 * onPause and onDestroy remove this exact instance from handler, so whatever schedules the
	 * timeout must post this same object for the removal to take effect.
	 */
	public Runnable timeoutTask = new LoginTimeoutRunnable(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_login);

		accountField = (EditText) findViewById(R.id.et_enroll_account);
		String userName = AccountPrefs.getInstance(getApplicationContext()).getSinaWeiboUsername();
		passwordField = (EditText) findViewById(R.id.et_enroll_pass);
		// A non-empty stored name is filled in and focus jumps to the password field. A null name
		// also passes this test, since "".equals(null) is false.
		if (!"".equals(userName)) {
			accountField.setText(userName);
			passwordField.requestFocus();
		}

		authButton = (Button) findViewById(R.id.btn_weibo_authorization);
		authButton.setOnClickListener(authClickListener);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(
				"新浪微博授权");
		progressDialog.setMessage(
				"授权中...");
		progressDialog.setOnKeyListener(new LoginKeyListener(this));
	}

	@Override
	protected void onDestroy() {
		progressDialog.dismiss();
		// loginTask stays null until setLoginTask stores one, so this check covers leaving the
		// screen before any login has started.
		if (loginTask != null)
			loginTask.cancel(true);
		handler.removeCallbacks(timeoutTask);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		progressDialog.dismiss();
		if (loginTask != null)
			loginTask.cancel(true);
		// Runs on every pause, so sending the screen to the background abandons a login in
		// progress.
		handler.removeCallbacks(timeoutTask);
	}

    public static EditText getAccountField(SinaWeiboLogin login)
    {
        return login.accountField;
    }

    /**
     * Returns the task it stored, so a caller can assign it and use it in one expression.
     */
    public static WeiboAuthTask setLoginTask(SinaWeiboLogin login, WeiboAuthTask weiboauthtask)
    {
        login.loginTask = weiboauthtask;
        return weiboauthtask;
    }

    public static EditText getPasswordField(SinaWeiboLogin login)
    {
        return login.passwordField;
    }

    public static WeiboAuthTask getLoginTask(SinaWeiboLogin login)
    {
        return login.loginTask;
    }

    public static ProgressDialog getProgressDialog(SinaWeiboLogin login)
    {
        return login.progressDialog;
    }

	public static Handler getHandler(SinaWeiboLogin login){
		return login.handler;
	}
}
