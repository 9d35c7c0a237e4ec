package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the new version that the main screen offered behind a progress dialog, then hands the
 * apk to the installer.
 */
public class UpdateDownloadTask extends AsyncTask<String, Integer, Long> {
	private static final String APK = "/sdcard/kouxin/update/kouxin.apk";

	final MainTabBase tab;
	private final Context context;
	private final ProgressDialogHelper progress;
	private HttpGet request = null;

	public UpdateDownloadTask(MainTabBase tab, Context context, String title, String message) {
		this.tab = tab;
		this.context = context;
		this.progress = new ProgressDialogHelper(context, this, title, message);
		this.progress.setHorizontal();
	}

	@Override
	protected void onPreExecute() {
		progress.show();
	}

	@Override
	protected Long doInBackground(String... urls) {
		DefaultHttpClient client = new DefaultHttpClient();
		long total = 0;
		try {
			Utils.ensureDirectory("/sdcard/kouxin/update/");
			request = new HttpGet(urls[0]);
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				progress.setMax((int) entity.getContentLength());
				InputStream in = entity.getContent();
				FileOutputStream out = new FileOutputStream(new File(APK), false);
				byte[] buffer = new byte[2048];
				for (int n; (n = in.read(buffer)) > 0 && !isCancelled(); ) {
					out.write(buffer, 0, n);
					total += n;
					publishProgress((int) total);
				}
				out.close();
				in.close();
			}
		} catch (Exception e) {
			if (request != null) {
				request.abort();
			}
			total = 0;
		} finally {
			client.getConnectionManager().shutdown();
		}
		return total;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		progress.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Long total) {
		progress.dismiss();
		if (total > 0) {
			Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
			Utils.installApk(context, APK);
			AccountPrefs.getInstance(context).setAppUpdateInfo(null);
		} else {
			Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCancelled() {
		progress.dismiss();
		if (request != null) {
			request.abort();
		}
	}
}
