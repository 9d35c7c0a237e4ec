/*
 * Fills the about screen with the app name, a version line and two underlined policy links, each
 * opening through its own click listener that receives this activity. onCreate builds the whole
 * screen once, and onResume pins it to portrait every time the activity comes back.
 */
package com.qihoo360.kouxin.ui.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.AboutAgreementClickListener;
import unnamed.AboutPrivacyClickListener;

public class SettingAbout extends ActivityBase {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_about);
		
		TextView tv_appname = (TextView) findViewById(R.id.tv_appname);
		tv_appname.setText(getResources().getString(R.string.app_name));
		
		TextView tv_ver = (TextView) findViewById(R.id.tv_ver);
		// The version resource is a format string whose placeholder is filled with the fixed
		// "1.0.0"; the result is then prefixed with the label "版本号：".
		tv_ver.setText("版本号：" + String.format(getResources().getString(R.string.app_ver), "1.0.0"));
		
		TextView tv_policy_privacy = (TextView) findViewById(R.id.tv_policy_privacy);
		SpannableString privacyText = new SpannableString(getString(R.string.reg_policy_privacy));
		// The underline spans the whole text, from 0 to its length; the exclusive-exclusive flag
		// keeps text later inserted at either edge from being underlined.
		privacyText.setSpan(new UnderlineSpan(), 0, privacyText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_policy_privacy.setText(privacyText);
		tv_policy_privacy.setOnClickListener(new AboutPrivacyClickListener(this));
		
		TextView tv_policy_agreement = (TextView) findViewById(R.id.tv_policy_agreement);
		SpannableString agreementText = new SpannableString(getString(R.string.reg_policy_agreement));
		agreementText.setSpan(new UnderlineSpan(), 0, agreementText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_policy_agreement.setText(agreementText);
		tv_policy_agreement.setOnClickListener(new AboutAgreementClickListener(this));
		
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 禁止SettingAbout屏幕方向改变
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	
}
