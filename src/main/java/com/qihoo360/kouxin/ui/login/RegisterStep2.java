/*
 * Second registration step, opened with the mobile number and an activated flag in its intent. The
 * button is wired to AuthCodeConfirmListener, which can read the code field through
 * getAuthCodeInput, store a code with setAuthCode and advance with proceed. goToNextStep branches
 * on the flag. An already activated account gets the contacts-permission dialog right here, with
 * an empty nickname. Otherwise step 3 is started for a result, and the number, code and flag are
 * forwarded to it.
 */
package com.qihoo360.kouxin.ui.login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.AuthCodeConfirmListener;

public class RegisterStep2 extends ActivityBase
{
	/**
	 * This is null when the intent has no authcode extra. RegisterStep1.openStep2 puts none, so on
	 * that path it stays null until setAuthCode runs.
	 */
	private String authCode = null;
	private Button backButton;
	private EditText authCodeInput;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 2 means registration finished further down the chain, so this screen passes it on
		// and closes.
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
		setContentView(R.layout.register_step2);

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		authCode = getIntent().getStringExtra("authcode");
		authCodeInput = (EditText) findViewById(R.id.et_authcode);
		backButton = (Button) findViewById(R.id.btn_go_back);

		backButton.setOnClickListener(new AuthCodeConfirmListener(this));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Orientation is forced to portrait on every resume.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void goToNextStep()
	{
		if (getIntent().getBooleanExtra("activated", false))
		{
			// Already activated: skip step 3 and show the contacts dialog from here
			Intent intent = getIntent();
			// RegisterStep3.register reads mobile and authcode from its parent activity's intent,
			// so this activity's own intent must carry them before the dialog opens.
			intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
			intent.putExtra("authcode", authCode);
			RegisterStep3.showPrivacyDialog(this, "");
		}
		else
		{
			Intent intent = new Intent(this, RegisterStep3.class);
			intent.putExtra("mobile", getIntent().getStringExtra("mobile"));
			intent.putExtra("authcode", authCode);
			intent.putExtra("activated", getIntent().getBooleanExtra("activated", false));
			startActivityForResult(intent, 0);
		}
	}

	public static void proceed(RegisterStep2 activity)
	{
		activity.goToNextStep();
	}

	public static String setAuthCode(RegisterStep2 activity, String authCode)
	{
		// Returns the same value so a caller can store and use it in one expression.
		activity.authCode = authCode;
		return authCode;
	}

	public static EditText getAuthCodeInput(RegisterStep2 activity)
	{
		return activity.authCodeInput;
	}
}
