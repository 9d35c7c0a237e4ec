/*
 * Shows the bundled privacy statement, a local HTML asset, in a full-screen WebView with no title
 * bar.
 */
package com.qihoo360.kouxin.addressbook.backup;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

public class PrivacyActivity extends ActivityBase {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.privacy);
		
		WebView webView = (WebView) findViewById(R.id.webview);
		// The page is loaded from the app's asset folder, so no network is needed.
		webView.loadUrl("file:///android_asset/privacy_protect.htm");
	}
}
