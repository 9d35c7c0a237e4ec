/*
 * Full-screen page without a title bar that reuses the privacy layout. It sets the title to the
 * agreement string and shows the bundled license agreement HTML asset in a WebView.
 */
package com.qihoo360.kouxin.ui.login;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

public class AgreementActivity extends ActivityBase
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must come before setContentView, because requesting a window feature after content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.privacy);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(R.string.reg_policy_agreement);

		WebView webview = (WebView) findViewById(R.id.webview);
		final String url;
		url = "file:///android_asset/license_agreement.htm";
		webview.loadUrl(url);
	}
}
