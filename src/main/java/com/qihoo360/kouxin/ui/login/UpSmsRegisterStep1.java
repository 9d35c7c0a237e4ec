package com.qihoo360.kouxin.ui.login;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.AccountPrefs;
import unnamed.AgreementLinkListener;
import unnamed.AppEnv;
import unnamed.MutableButtonDialog;
import unnamed.NetworkCheckedRegisterListener;
import unnamed.PrivacyLinkListener;
import unnamed.SimSmsCallback;

public class UpSmsRegisterStep1 extends ActivityBase
{
	private Button enrollButton;
	private View.OnClickListener enrollClickListener = new NetworkCheckedRegisterListener(this);

	Handler handler = new Handler();

	private void showSmsConfirmDialog()
	{
		MutableButtonDialog dialog;
		SimSmsCallback callback = new SimSmsCallback(this);

		// Prompt in Chinese saying one SMS must be sent to the server to register. It is charged
		// by the carrier at the normal rate, with no extra fee from the app, and the user is asked
		// whether to send it.
		String wording = "口信需要向服务器发送一条短信完成注册，资费与普通短信相同，由运营商收取，口信不收取任何费用，是否发送？";
		dialog = new MutableButtonDialog(this, 0, null, wording, "确定", "取消", callback);

		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Code 2 means registration finished in a later screen, so this entry screen closes as
		// well.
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
		setContentView(R.layout.upsms_register_step1);

		// The keyboard is kept hidden because this screen sets up no text input.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		enrollButton = (Button) findViewById(R.id.btn_enroll);
		enrollButton.setOnClickListener(enrollClickListener);

		// The variable names are swapped relative to the ids. Go by the ids: tv_policy_privacy
		// shows the privacy text and uses PrivacyLinkListener.
		TextView tvAgreement = (TextView) findViewById(R.id.tv_policy_privacy);
		SpannableString content = new SpannableString(getString(R.string.reg_policy_privacy));
		// The underline covers the whole string, from index 0 to its length, so the text reads as
		// a link.
		content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvAgreement.setText(content);
		tvAgreement.setOnClickListener(new PrivacyLinkListener(this));

		TextView tvPrivacy = (TextView) findViewById(R.id.tv_policy_agreement);
		SpannableString content2 = new SpannableString(getString(R.string.reg_policy_agreement));
		content2.setSpan(new UnderlineSpan(), 0, content2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvPrivacy.setText(content2);
		tvPrivacy.setOnClickListener(new AgreementLinkListener(this));

		((TextView) findViewById(R.id.tv_copyright)).setText(R.string.copyright_en);

		// Entering registration resets the background client state and removes the pending logout
		// notification.
		BgService.client.state = 0;
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(AppEnv.dialogIdLogout);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		final AccountPrefs accountPrefs = AccountPrefs.getInstance(this);
		// This is checked on every resume, not just on create, so returning here with an
		// activated, valid account jumps straight to the main tabs and drops this screen.
		if (accountPrefs.isAccountActivated() && AppEnv.isCurrentAccountValid(this))
		{
			Intent intent = new Intent(this, MainTabBase.class);
			startActivity(intent);
			finish();
		}
	}

	private void openStep2(String password)
	{
		Intent intent = new Intent(this, UpSmsRegisterStep2.class);
		// Step 2 receives only the password; the number is not passed here.
		intent.putExtra("password", password);
		startActivityForResult(intent, 0);
	}

	public static void showSmsConfirmDialog(UpSmsRegisterStep1 activity)
	{
		activity.showSmsConfirmDialog();
	}

	public static void openStep2(UpSmsRegisterStep1 activity, String password)
	{
		activity.openStep2(password);
	}
}
