/*
 * Final registration step plus static helpers that other screens call. onCreate asks for a
 * nickname, hides that field when the intent marks the account as activated, and wires
 * NicknameSubmitListener to the register button. register sends the mobile number, auth code,
 * nickname and a device-derived password to the registration endpoint. RegisterResponseHandler
 * receives the result along with a main-looper Handler and the progress dialog.
 * bindBackgroundService binds the app's background service through ServiceUnbindConnection.
 * openMainScreen starts the next screen, sets result 2 and finishes, which makes the earlier steps
 * close too.
 */
package com.qihoo360.kouxin.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.AppEnv;
import unnamed.MutableButtonDialog;
import unnamed.NicknameSubmitListener;
import unnamed.ProgressDialogHelper;
import unnamed.ProgressDismissCallback;
import unnamed.RegisterResponseHandler;
import unnamed.RequestTask;
import unnamed.ServiceUnbindConnection;
import unnamed.UploadChoiceCallback;
import unnamed.Utils;

public class RegisterStep3 extends ActivityBase
{
	private EditText nicknameInput;
	private Button registerButton;

	public static void bindBackgroundService(Activity callerActivity, boolean startMainActivity)
	{
		bindBackgroundService2(callerActivity, startMainActivity);
	}

	private static void bindBackgroundService2(Activity callerActivity, boolean startMainActivity)
	{
		ServiceUnbindConnection sc = new ServiceUnbindConnection(startMainActivity, callerActivity);
		// Setting the package limits the action intent to this app's own service. BIND_AUTO_CREATE
		// creates the service if it is not already running.
		callerActivity.bindService(new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(callerActivity.getPackageName()), sc,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step3);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		nicknameInput = (EditText) findViewById(R.id.et_nickname);

		// For an already activated account, the nickname field and its hint are hidden.
		if (getIntent().getBooleanExtra("activated", false))
		{
			nicknameInput.setVisibility(View.GONE);

			findViewById(R.id.tv_nickname_info).setVisibility(View.GONE);
		}

		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(new NicknameSubmitListener(this));
	}

	/**
	 * parent may be step 2 or step 3. From step 2 the nickname is empty. Both parent and nickname
	 * go to UploadChoiceCallback, which handles the user's answer.
	 */
	public static void showPrivacyDialog(Activity parent, String nickname)
	{
		MutableButtonDialog dialog;

		UploadChoiceCallback callback = new UploadChoiceCallback(parent,
				nickname);

		// Prompt in Chinese asking whether the app may use the address book to see which contacts
		// can receive free messages. It promises the address book is neither stored nor used for
		// anything else. The two buttons are confirm and cancel.
		String wording = "是否允许口信使用您的通讯录信息，查看哪些联系人可以发送免费信息，口信不会保存您的通讯录信息，也不会将其用作其他用途。";
		dialog = new MutableButtonDialog(parent, 0, null, wording, "确定", "取消", callback);

		dialog.show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static void register(Activity parent, String nickname)
	{
		// Offline, nothing is sent. The user only sees a long toast and can try again.
		if (!Utils.isNetworkConnected(parent))
		{
			Toast.makeText(parent, parent.getString(R.string.error_msg_no_connection_available), Toast.LENGTH_LONG)
					.show();
		}
		else
		{
			String account = parent.getIntent().getStringExtra("mobile");
			String authCode = parent.getIntent().getStringExtra("authcode");
			// The password is the MD5 hex of the device ID followed by the subscriber ID, so the
			// user never has to choose one.
			String password = Utils.md5HexOfString(Utils.getDeviceId2(parent) + Utils.getSubscriberId2(parent));

			Utils.doNothing("RegisterStep3", password);

			String url = "http://reg.example/smsreg/down_reg"
					+ String.format("?jid=%s&pwd=%s&plat=%s&client=%s", "0", "0", "android",
							AppEnv.getDeviceInfo());

			RequestTask task = new RequestTask(parent, 3, 0, false);
			ProgressDialogHelper progressDialog = new ProgressDialogHelper(parent, task,
					parent.getString(R.string.reg_register_title), parent.getString(R.string.reg_register_msg));
			progressDialog.show();
			// This Handler is bound to the main looper, so work the response handler posts through
			// it runs on the UI thread.
			Handler handler = new Handler(parent.getMainLooper());

			task.setUrl(url);
			task.addParam("mobile", account);
			task.addParam("pwd", password);
			task.addParam("authcode", authCode);
			task.addParam("nickname", nickname);
			task.addParam("version", "1.0.0");
			// cid is turned into a string by concatenation with an empty string.
			task.addParam("cid", "" + AppEnv.cid);
			task.setResultListener(new RegisterResponseHandler(parent, password, account, nickname, handler,
					progressDialog));
			// Cancelling only dismisses the progress dialog.
			task.setCancelListener(new ProgressDismissCallback(progressDialog));
			task.execute();
		}
	}

	public static void openMainScreen(Activity callerActivity, boolean startMainActivity)
	{
		Intent intent;
		// true opens UserGuideActivity, and false goes straight to MainTabBase.
		if (startMainActivity)
		{
			intent = new Intent(callerActivity, UserGuideActivity.class);
		}
		else
		{
			intent = new Intent(callerActivity, MainTabBase.class);
		}

		callerActivity.startActivity(intent);
		// Result 2 is the signal each earlier step's onActivityResult forwards before finishing,
		// so the registration stack closes behind the new screen.
		callerActivity.setResult(2);
		callerActivity.finish();
	}

	public static EditText getNicknameInput(RegisterStep3 activity)
	{
		return activity.nicknameInput;
	}
}
