/*
 * Two UI helpers: one clears the fullscreen flag a short time after a screen capture, and the
 * other builds a styled tab for a TabHost whose content is an activity intent.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.kouxin.R;

/**
 * @description 操作UI的类
 */
public class UiHelper {
	/**
	 * 截屏结束后，延时清除全屏标志以刷新UI
	 * @param activity
	 */
	public static void refreshAfterCapture(final Activity activity, final View view, Handler handler) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightDM = dm.heightPixels;
		int heightView = view.getHeight();
		Utils.doNothing("UIHelper", "forceRefreshWhenCaptureFinished.heightDM >>> " + heightDM);
		Utils.doNothing("UIHelper", "forceRefreshWhenCaptureFinished.heightView >>> " + heightView);

		// 视图高度与屏幕高度相同时才需要处理
		if (heightDM == heightView) {
			Runnable runnable = new ClearFlagRunnable(activity);
			// ClearFlagRunnable runs on the handler's thread 500 ms later and clears
			// FLAG_FULLSCREEN; when the heights differ, nothing is posted.
			handler.postDelayed(runnable, 500);
		}
	}

	public static void addTopTab(Context context, LayoutInflater inflater, TabHost host, int index, String title, @SuppressWarnings("rawtypes") Class cls) {
		View tabAtom = inflater.inflate(R.layout.top_tab_item, null);
		// 切换tab的背景
		if (index == 0) {
			// Indexes 0, 1 and 2 get the left, middle and right backgrounds; any other index keeps
			// the layout's own background.
			tabAtom.setBackgroundResource(R.drawable.tab_item_bg_left);
		} else if (index == 1) {
			tabAtom.setBackgroundResource(R.drawable.tab_item_bg_mid);
		} else if (index == 2) {
			tabAtom.setBackgroundResource(R.drawable.tab_item_bg_right);
		}
		TextView mtvTitle = (TextView) tabAtom.findViewById(R.id.name);
		mtvTitle.setText(title);
		Intent intent = new Intent().setClass(context, cls);
		// The inflated view becomes the indicator and an Intent for cls becomes the content, so
		// selecting the tab shows that activity.
		host.addTab(host.newTabSpec("").setIndicator(tabAtom).setContent(intent));
	}
}
