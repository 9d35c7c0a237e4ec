/*
 * Downloads an update package over HTTP in the background into a fixed file on external storage,
 * and moves the screen's progress bar as it copies. When it finishes, it either launches
 * installation or shows a failure toast, then closes the screen. A flag on the screen, set when
 * the download is cancelled, stops the copy loop and blocks installation. Each task makes its own
 * HTTP client and shuts it down after one download, so each task runs once.
 */
package unnamed;

import java.util.Arrays;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.update.UpdateScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ApkDownloadTask extends AsyncTask
{
	final UpdateScreen	screen;
	/**
	 * Created per task and shut down both in downloadApk's finally block and in onCancelled, so it
	 * serves a single request.
	 */
	HttpClient			httpClient	= null;
	/**
	 * Kept as a field so that onCancelled, called on another thread, can abort the request while
	 * it is running.
	 */
	HttpGet				request		= null;

	public ApkDownloadTask(UpdateScreen screen)
	{
		super();
		this.screen = screen;
		httpClient = new DefaultHttpClient();
	}

	/**
	 * Returns the number of bytes written. A result of 0 means failure, which covers a non-200
	 * status, an exception or an empty body.
	 */
	protected Long downloadApk(String... urls)
	{
		long total = 0;
		String url = urls[0];
		Utils
				.doNothing("UpdateScreen", "doHttpGet ------------------------------url:"
						+ url);
		try
		{
			Utils.ensureDirectory("/sdcard/kouxin/update/");
			File apkFile = new File("/sdcard/kouxin/update/kouxin.apk");
			FileOutputStream out = new FileOutputStream(apkFile, false);
			request = new HttpGet(url);
			HttpParams params = new BasicHttpParams();
			int timeOut = 30 * 1000;
			int socketTimeOut = 30 * 1000;
			HttpConnectionParams.setConnectionTimeout(params, timeOut);
			HttpConnectionParams.setSoTimeout(params, socketTimeOut);
			request.setParams(params);
			HttpResponse resp = httpClient.execute(request);
			if (resp.getStatusLine().getStatusCode() == 200)
			{
				HttpEntity entity = resp.getEntity();
				InputStream s = entity.getContent();
				long length = entity.getContentLength();
				// The length is stored on the screen and read back as the bar's maximum. For
				// example, a 4,194,304-byte body gives a maximum of 4194304, and each read of up
				// to 2048 bytes moves the progress forward by its size.
				UpdateScreen.setProgress(screen, (int) length);
				UpdateScreen.getProgressBar(screen).setMax(UpdateScreen.getProgress(screen));
				byte[] data = new byte[2048];
				int bc = 0;
				// stops early once the screen flags the download as stopped
				while ((bc = s.read(data)) > 0 && !UpdateScreen.isDownloadStarted(screen))
				{
					out.write(data, 0, bc);
					total += bc;
					UpdateScreen.getProgressBar(screen).setProgress((int) total);
				}
				out.close();
				s.close();
			}
		}
		catch (Exception e)
		{
			// Reset to 0 so that a partly written file is never reported as a success.
			total = 0;
			if (request != null)
			{
				request.abort();
			}
			e.printStackTrace();
		}
		finally
		{
			httpClient.getConnectionManager().shutdown();
		}
		return total;
	}

	/**
	 * Installs only when some bytes were written and the screen flag was not set. The screen
	 * closes in every case.
	 */
	protected void onDownloadFinished(Long result)
	{
		if (result > 0 && !UpdateScreen.isDownloadStarted(screen))
		{
			Toast.makeText(screen, "下载成功", Toast.LENGTH_SHORT).show();
			Utils.installApk(screen, "/sdcard/kouxin/update/kouxin.apk");
			// Clears the stored update info once installation has been launched.
			AccountPrefs.getInstance(screen).setAppUpdateInfo(null);
		}
		else
		{
			Toast.makeText(screen, "下载失败", Toast.LENGTH_SHORT).show();
		}
		screen.finish();
	}

	protected void updateProgress(Integer... progress)
	{

	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		// The raw AsyncTask hands over Object[]. Copying it into String[] matches the String[]
		// given to execute, and any non-String element would fail the copy.
		return downloadApk(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (request != null)
		{
			request.abort();
		}
		httpClient.getConnectionManager().shutdown();
		// Setting the flag ends the copy loop and makes onDownloadFinished treat the run as a
		// failure.
		UpdateScreen.setDownloadStarted(screen, true);
	}

	@Override
	protected void onPostExecute(Object result)
	{
		onDownloadFinished((Long) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		updateProgress(Arrays.copyOf(values, values.length, Integer[].class));
	}
}
