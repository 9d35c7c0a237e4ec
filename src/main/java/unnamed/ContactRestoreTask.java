/*
 * Background task that restores contacts from a vCard file in the activity's cache directory.
 * doInBackground parses the file with VcardReader, feeding entries to an EntryCommitter and
 * progress to a RestoreProgressListener built on this task. Progress and the final result come
 * back on the UI thread through onProgressUpdate and onPostExecute, which update
 * DataManageActivity. Both the finish path and the cancel path clear the activity's task, reset
 * the operation type, request a data refresh, start the address book upload and release the wake
 * lock. The temporary file is deleted whenever parsing is attempted, whether it succeeds or fails.
 */
package unnamed;

import java.util.Arrays;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;
import com.qihoo360.kouxin.addressbook.service.DataService;

import java.io.File;
import java.io.FileInputStream;

/**
 * 恢复(联系人)数据异步任务
 *
 */
public class ContactRestoreTask extends AsyncTask
{

    /**
     * 引用的DA Activity
     */
    final DataManageActivity activity;

    /**
     * 联系人备份数据
     */
    final byte[] backupData;

    final int recoverMode;

    /**
     * When false, onRestoreResult makes an extra call to refreshBackupInfo2 with false after it
     * has handled the result.
     */
    final boolean reloadContacts;

    /**
     * 此变量用于在取消后，停止VcardReader的执行
     */
    VcardReader vcardReader = null;

    public ContactRestoreTask(DataManageActivity da, byte[] backupData, int recoverMode, boolean reloadContacts)
    {
        activity = da;
        this.backupData = backupData;
        this.recoverMode = recoverMode;
        this.reloadContacts = reloadContacts;
    }

    /**
     * Runs off the UI thread and ignores params. It returns false when backupData is null or when
     * any step throws; otherwise it returns the parser's own result.
     */
    protected Boolean doRestore(Uri... params)
    {
        boolean result = false;
        if (backupData != null)
        {
            File file = new File(activity.getCacheDir(), "contact_backup_temp");
            try
            {
                // Stored in the field before parsing begins, so that onCancelled on the UI thread
                // can stop a parse that is already running.
                vcardReader = new VcardReader();
                VcardImporter vCardImporter = new VcardImporter(0xc0000008);
                ContactAccessor contactAccessor = ContactAccessor.getInstance();
                ContentResolver contentResolver = activity.getContentResolver();
                vCardImporter.addHandler(new EntryCommitter(contactAccessor, contentResolver, null));
                vCardImporter.addHandler(new RestoreProgressListener(this));

                FileInputStream fileInputStream = new FileInputStream(file);
                result = vcardReader.parse(fileInputStream, null, vCardImporter);

                try
                {
                    // A failed close is ignored so that it cannot replace the parse result.
                    fileInputStream.close();
                } catch (Exception ex)
                {
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            } finally
            {
                // Runs on success, failure and exception alike, so the temporary file is not left
                // behind.
                file.delete();
            }
        }

        return result;
    }

    /**
     * Runs on the UI thread through onPostExecute. It dismisses dialog 102 and resets the
     * activity's state. On success it refreshes the backup info and shows dialog 106; on failure
     * it shows a short toast. Any exception is printed, and the steps after the throwing one are
     * skipped.
     */
    protected void onRestoreResult(Boolean result)
    {
        try
        {
            activity.dismissDialog(102);
            DataManageActivity.setTask(activity, null);
            DataManageActivity.setOperationType(0);
            DataService.requestRefresh(activity);
            DataManageActivity.startUploadAddressbook3(activity);
            // doRestore always returns a non-null Boolean, so this unboxing does not throw.
            if (result)
            {
                DataManageActivity.refreshBackupInfo2(activity, true);
                activity.showDialog(106);
            } else
            {
                Toast.makeText(activity, R.string.datamanage_recove_import_failed, Toast.LENGTH_SHORT).show();
            }
            if (!reloadContacts)
            {
                DataManageActivity.refreshBackupInfo2(activity, false);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        // Sits outside the try, so the wake lock is released even when a step above throws.
        DataManageActivity.releaseWakeLock(activity);
    }

    protected void onRestoreProgress(Integer... progress)
    {
        // Needs at least two values; a shorter array throws ArrayIndexOutOfBoundsException.
        DataManageActivity.updateProgress(activity, activity
                .getString(R.string.datamanage_recove_progress2), progress[0], progress[1]);
    }

    @Override
    protected Object doInBackground(Object aobj[])
    {
        return doRestore((Uri[]) aobj);
    }

    @Override
    protected void onCancelled()
    {
        // vcardReader is still null if cancellation comes before doRestore creates it, and then
        // there is nothing to stop.
        if (vcardReader != null)
        {
            vcardReader.cancel();
        }

        try
        {
            activity.dismissDialog(102);
            DataManageActivity.setTask(activity, null);
            DataManageActivity.setOperationType(0);
            DataService.requestRefresh(activity);
            DataManageActivity.startUploadAddressbook3(activity);
            // Dialog 107 takes the place of the 106 shown on a successful finish, and the backup
            // info is always refreshed with true here.
            activity.showDialog(107);

            DataManageActivity.refreshBackupInfo2(activity, true);
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        DataManageActivity.releaseWakeLock(activity);
    }

	/** Lets the listeners of this task report progress, which AsyncTask keeps protected. */
	void postProgress(Integer... values) {
		// publishProgress is protected final in AsyncTask. The values reach onProgressUpdate on
		// the UI thread.
		publishProgress(values);
	}

    @Override
    protected void onPostExecute(Object obj)
    {
        onRestoreResult((Boolean) obj);
    }

    @Override
    protected void onProgressUpdate(Object values[])
    {
        // AsyncTask hands over an Object array, and this copies it into an Integer array. Any
        // element that is not an Integer throws ArrayStoreException.
        onRestoreProgress(Arrays.copyOf(values, values.length, Integer[].class));
    }
}
