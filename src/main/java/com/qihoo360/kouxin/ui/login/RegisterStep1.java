/*
 * First step of phone-number registration: the user types a mobile number into a field, and the
 * enroll button is wired to a SubmitPhoneListener. requestAuthCode sends that number to the SMS
 * registration endpoint through a RequestTask while a progress dialog is shown.
 * AuthCodeResponseHandler receives the result and RegisterStep1Callback receives cancellation.
 * Static accessors expose the input, the dialog, the request and the step 2 launch to those
 * outside classes. Step 2 is started for a result, so a result code of 2 can close this screen as
 * well.
 */
package com.qihoo360.kouxin.ui.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.AppEnv;
import unnamed.AuthCodeResponseHandler;
import unnamed.ProgressDialogHelper;
import unnamed.RegisterStep1Callback;
import unnamed.RequestTask;
import unnamed.SubmitPhoneListener;

public class RegisterStep1 extends ActivityBase
{
	private EditText accountInput;
	private Button enrollButton;
	private View.OnClickListener enrollClickListener = new SubmitPhoneListener(this);
	/**
	 * This is null until the first auth-code request, and each request replaces it with a new
	 * dialog.
	 */
	private ProgressDialogHelper progressDialog = null;

	public Handler handler = new Handler();

	private void requestAuthCode()
	{
		// jid and pwd are sent as the fixed string 0, and the mobile number travels as a separate
		// task parameter.
		String url = "http://reg.example/smsreg/down_sms"
				+ String.format("?jid=%s&pwd=%s&plat=%s&client=%s", "0", "0", "android", AppEnv.getDeviceInfo());

		RequestTask task = new RequestTask(this, 3, 0, false);
		progressDialog = new ProgressDialogHelper(this, task, getString(R.string.reg_fetching_authcode_title),
				getString(R.string.reg_fetching_authcode_msg));
		progressDialog.show();

		task.setUrl(url);
		task.addParam("mobile", accountInput.getText().toString());
		task.setResultListener(new AuthCodeResponseHandler(this));
		task.setCancelListener(new RegisterStep1Callback(this));
		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// RegisterStep3.openMainScreen sets code 2 before finishing. Each registration screen
		// passes it upward and closes, so the whole chain unwinds.
		if (resultCode == 2)
		{
			setResult(resultCode);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_step1);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		accountInput = (EditText) findViewById(R.id.et_enroll_account);
		enrollButton = (Button) findViewById(R.id.btn_enroll);

		enrollButton.setOnClickListener(enrollClickListener);

		// Entering registration resets the background client state and removes the pending logout
		// notification.
		BgService.client.state = 0;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(AppEnv.dialogIdLogout);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		// Clears any typed number when this existing activity receives a new intent.
		if (accountInput != null)
		{
			accountInput.setText("");
		}
	}

	private void openStep2(String account, boolean activated)
	{
		Intent intent = new Intent(this, RegisterStep2.class);
		intent.putExtra("mobile", account);
		intent.putExtra("activated", activated);
		// Request code 0 is not inspected; only the result code matters in onActivityResult.
		startActivityForResult(intent, 0);
	}

	public static void proceedToStep2(RegisterStep1 activity, String account, boolean activated)
	{
		activity.openStep2(account, activated);
	}

	public static void startAuthCodeRequest(RegisterStep1 activity)
	{
		activity.requestAuthCode();
	}

	public static EditText getAccountInput(RegisterStep1 activity)
	{
		return activity.accountInput;
	}

	public static ProgressDialogHelper getProgressDialog(RegisterStep1 activity)
	{
		return activity.progressDialog;
	}
}
