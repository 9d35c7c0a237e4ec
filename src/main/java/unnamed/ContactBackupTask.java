/*
 * Exports the device contacts on a background thread into a temporary cache file, gzips that file
 * and hands the bytes to the UI thread. ContactAccessor.countMatching drives the export through an
 * ExportProgressListener, which receives this task, a text buffer and the file stream, and reports
 * progress through postProgress. The result picks a branch: null shows a failure toast, a
 * non-empty array is uploaded, and an empty array shows an "empty" toast. Both completion and
 * cancellation dismiss dialog 102 and release the wake lock.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ContactBackupTask extends AsyncTask {

	final DataManageActivity activity;

	public ContactBackupTask(DataManageActivity context) {
		super();
		this.activity = context;
	}

	protected void showBackupResult(byte[] data) {
		try {
			// Activity.dismissDialog throws if dialog 102 was never shown; the catch absorbs that,
			// so the wake lock is still released.
			activity.dismissDialog(102);
			DataManageActivity.setTask(activity, (AsyncTask) null);
		} catch (Exception e) {
			e.printStackTrace();
		}

		DataManageActivity.releaseWakeLock(activity);

		if (null == data) {
			Toast.makeText(activity, R.string.datamanage_backup_export_failed,
			        Toast.LENGTH_SHORT).show();
		} else if (0 < data.length) {
			DataManageActivity.uploadBackup(activity, data);
		} else {
			Toast.makeText(activity, R.string.datamanage_backup_export_empty,
			        Toast.LENGTH_SHORT).show();
		}

	}

	/** Lets the listeners of this task report progress, which AsyncTask keeps protected. */
	void postProgress(Integer... values) {
		// The varargs arrive as an Integer[], which is why onProgressUpdate can cast its array
		// back to Integer[].
		publishProgress(values);
	}

	@Override
	protected void onPostExecute(Object data) {
		showBackupResult((byte[]) data);

	}

	protected void updateProgress(Integer... progresses) {
		String title = activity
		        .getString(R.string.datamanage_backup_progress1);
		// Needs at least two values; the first two are passed to the activity, and fewer than two
		// throws.
		DataManageActivity.updateProgress(activity, title, progresses[0],
		        progresses[1]);
	}

	@Override
	protected void onProgressUpdate(Object[] progresses) {
		updateProgress((Integer[]) progresses);
	}

	protected byte[] exportContacts(Uri... uri) {
		byte[] data = null;
		// Fixed name in the cache dir, opened with append false so leftovers from a previous run
		// are overwritten; the finally block deletes it on every path.
		File tmpFile = new File(activity.getCacheDir(), "contact_backup_temp");
		try {
			OutputStream os = new BufferedOutputStream(new FileOutputStream(
			        tmpFile, false));
			ContactAccessor dh = ContactAccessor.getInstance();
			StringBuilder contents = new StringBuilder();
			// countMatching's return value is stored on the activity as the count, and the
			// listener may write into contents and os while it runs.
			DataManageActivity
			        .setCount(activity, dh.countMatching(activity
			                .getContentResolver(), new ExportProgressListener(
			                this, contents, os)));

			// Writes whatever text is still buffered after the listener finishes, encoded with
			// SessionHolder.charset.
			if (0 < contents.length()) {
				os.write(contents.toString().getBytes(
				        SessionHolder.charset));
				os.flush();
				contents.delete(0, contents.length());
			}
			if (null != os) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}

			// A cancelled task returns null here, but onCancelled runs instead of onPostExecute,
			// so no failure toast appears.
			if (!isCancelled()) {
				if (0 < DataManageActivity.getCount(activity)) {
					data = ProtocolUtils.gzipFileToBytes(tmpFile);
					// Converts bytes to kilobytes with two truncated decimals: 5000 bytes →
					// 5000/10.24 = 488.28 → 488 → 4.88 → "4.88K".
					int size = (int) ((float) data.length / 10.24f);
					float round = (float) size / 100;
					DataManageActivity.setContactSummary(activity, round
					        + "K");
				} else if (0 == DataManageActivity.getCount(activity)) {
					// An empty array, unlike null, tells showBackupResult there was nothing to
					// export; a negative count leaves data null.
					data = new byte[0];
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			tmpFile.delete();
		}
		return data;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return this.exportContacts((Uri[]) params);
	}

	@Override
	protected void onCancelled() {
		try {
			activity.dismissDialog(102);
			DataManageActivity.setTask(activity, (AsyncTask) null);
			DataManageActivity.setOperationType(0);
		} catch (Exception e) {
		}
		Toast
		        .makeText(activity,
		                R.string.datamanage_backup_cancel_toast,
		                Toast.LENGTH_SHORT).show();
		DataManageActivity.releaseWakeLock(activity);
	}

}
