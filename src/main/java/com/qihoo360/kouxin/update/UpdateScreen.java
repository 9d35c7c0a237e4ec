/*
 * Untitled activity that offers an app update. It shows the new version and the tips taken from
 * the launching intent's extras. It hands the download URL to DownloadClickListener, and
 * CancelClickListener handles the cancel button. The ApkDownloadTask, the started flag and the
 * progress value live in private fields that outside code reads and writes through the static
 * accessors. Destroying the activity cancels the stored task unless it is already cancelled.
 */
package com.qihoo360.kouxin.update;

import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.ApkDownloadTask;
import unnamed.CancelClickListener;
import unnamed.DownloadClickListener;

public class UpdateScreen extends ActivityBase {

	private ProgressBar progressBar;
	private TextView titleView, messageView;
	private Button okButton, cancelButton;
	private final String tag = "UpdateScreen";
	private ApkDownloadTask updateTask = null;
	private boolean downloadStarted = false;
	private int progress = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.update_dialog);

		progressBar = (ProgressBar) findViewById(R.id.ud_progressbar);
		titleView = (TextView) findViewById(R.id.ud_tv_dialog_title);
		messageView = (TextView) findViewById(R.id.ud_tv_dialog_msg);
		okButton = (Button) findViewById(R.id.ud_btn_ok);
		cancelButton = (Button) findViewById(R.id.ud_btn_cancel);

		titleView.setText("软件更新");
		// getExtras() returns null for an intent without extras, so the caller has to supply them.
		// A missing key gives null, which the concatenation prints as "null". For example, version
		// "2.0" and tips "fixes" give "有新版本:2.0" followed by a line break and "fixes".
		String update_version = getIntent().getExtras().getString("app_update_new_version");
		String tips = getIntent().getExtras().getString("app_update_tips");
		String msg = "有新版本:" + update_version + "\n" + tips;
		messageView.setText(msg);

		final String url = getIntent().getExtras().getString("app_update_url");
		okButton.setText("下载");
		// The URL is handed to the listener unchanged, null included.
		okButton.setOnClickListener(new DownloadClickListener(this, url));
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new CancelClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// updateTask stays null until setUpdateTask stores one, so leaving before any download
		// starts skips the cancel.
		if (updateTask != null && !updateTask.isCancelled()) {
			updateTask.cancel(true);
		}
		super.onDestroy();
	}

    /**
     * This static overload takes the screen as a parameter and only stores the value. It does not
     * touch the window progress that Activity's own setProgress(int) controls.
     */
    public static int setProgress(UpdateScreen updatescreen, int i)
    {
        updatescreen.progress = i;
        return i;
    }

    public static Button getOkButton(UpdateScreen updatescreen)
    {
        return updatescreen.okButton;
    }

    public static ApkDownloadTask setUpdateTask(UpdateScreen updatescreen, ApkDownloadTask apkdownloadtask)
    {
        updatescreen.updateTask = apkdownloadtask;
        return apkdownloadtask;
    }

    /**
     * Stores the flag and returns it, like the other setters. isDownloadStarted reads it back.
     */
    public static boolean setDownloadStarted(UpdateScreen updatescreen, boolean flag)
    {
        updatescreen.downloadStarted = flag;
        return flag;
    }

    public static ProgressBar getProgressBar(UpdateScreen updatescreen)
    {
        return updatescreen.progressBar;
    }

    public static ApkDownloadTask getUpdateTask(UpdateScreen updatescreen)
    {
        return updatescreen.updateTask;
    }

    public static int getProgress(UpdateScreen updatescreen)
    {
        return updatescreen.progress;
    }

    public static boolean isDownloadStarted(UpdateScreen updatescreen)
    {
        return updatescreen.downloadStarted;
    }
}
