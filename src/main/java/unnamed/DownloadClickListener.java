/*
 * Download button handler: if the storage check passes, it disables the OK button, shows the
 * progress bar and starts a new ApkDownloadTask for the URL. Otherwise it shows a failure toast.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.update.UpdateScreen;

public class DownloadClickListener implements View.OnClickListener{
	
	final UpdateScreen	screen;
	final String apkUrl;

	public DownloadClickListener(UpdateScreen screen, String apkUrl){
		this.screen = screen;
		this.apkUrl = apkUrl;
	}

	@Override
	public void onClick(View v)
	{
		// Goes ahead only when the storage check returns a positive value.
		if (Utils.isUsbMassStorageEnabled(screen) > 0)
		{
			UpdateScreen.getOkButton(screen).setEnabled(false);
			UpdateScreen.getProgressBar(screen).setVisibility(View.VISIBLE);
			if (UpdateScreen.getUpdateTask(screen) != null && !UpdateScreen.getUpdateTask(screen).isCancelled())
			{
				UpdateScreen.getUpdateTask(screen).cancel(true);
			}
			UpdateScreen.setUpdateTask(screen, null);
			// A new task is needed on every click because each task shuts down its HTTP client
			// after one run, and an AsyncTask can only be executed once.
			UpdateScreen.setUpdateTask(screen, new ApkDownloadTask(screen));
			// passed as String[] so the task can cast its parameters back
			UpdateScreen.getUpdateTask(screen).execute(new String[]{apkUrl});
		}
		else
		{
			Toast.makeText(screen, "下载失败,请检查存储卡是否可用", Toast.LENGTH_SHORT).show();
		}
	}
}
