/*
 * Deletes every message in a conversation cursor in the background behind a horizontal progress
 * dialog, then deletes the conversation row. onPreExecute shows the progress and sets running.
 * deleteSystemSms walks the cursor off the UI thread. onPostExecute or onCancelled dismisses the
 * progress and clears running.
 */
package unnamed;

import java.util.Arrays;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

class DeleteSmsTask extends AsyncTask
{
    /**
     * Source of the dialog context and of the thread id passed to deleteThread at the end.
     */
    final DeleteSmsListener parentListener;
    final Activity activity;
    final Cursor cursor;
    private ProgressDialogHelper progress;
    private int resultCount;
    /**
     * Set true in onPreExecute and false in onCancelled and onDeleteFinished; the row loop ends
     * once it reads false.
     */
    private boolean running;
    
    public DeleteSmsTask(final DeleteSmsListener parentListener, final String s, final String s2, final Activity activity, final Cursor cursor) {
        this.progress = null;
        this.resultCount = 0;
        this.running = false;
        this.parentListener = parentListener;
        this.activity = activity;
        this.cursor = cursor;
        this.progress = new ProgressDialogHelper(this.activity, this, s, s2);
    }
    
    /**
     * Messages of type 3 also have their system SMS removed, with senderId as its id. Every row is
     * then deleted from the store and counted into the progress bar: for a 5-row cursor, progress
     * runs from 1 to 5 against a max of 5.
     */
    protected Integer deleteSystemSms(final String... array) {
        final int count = this.cursor.getCount();
        this.progress.setMax(count);
        int i = 0;
        try {
            if (this.cursor.getCount() > 0) {
                i = 0;
                while (this.cursor.moveToNext() && this.running) {
                    final MessageRecord message = ChatDataStore.readMessage(this.cursor);
                    final int systemSMSId = message.senderId;
                    Utils.doNothing("AppEnv", "removeSystemSMS >> systemSMSId = " + systemSMSId);
                    if (message.type == 3) {
                        ContactUtils.removeSystemSms(this.activity, systemSMSId);
                    }
                    ChatDataStore.deleteMessage(this.activity.getContentResolver(), message.id);
                    i++;
                    this.progress.setProgress(i);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        // This runs even after an exception in the loop. Its row count, not the returned 0,
        // decides the toast.
        this.resultCount = ChatDataStore.deleteThread(this.parentListener.dialog.context.getContentResolver(), this.parentListener.itemId);
        return 0;
    }
    
    /**
     * Shows the toast only when deleteThread removed rows, then broadcasts the INIT_SMS action
     * with its doing extra set to false.
     */
    protected void onDeleteFinished(final Integer n) {
        if (this.resultCount > 0) {
            Toast.makeText(this.parentListener.dialog.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
        this.progress.dismiss();
        final Intent intent = new Intent("com.qihoo360.gaoyaguo.INIT_SMS");
        intent.putExtra("com.qihoo360.gaoyaguo.extra.init_sms_doing", false);
        this.parentListener.dialog.getContext().sendBroadcast(intent);
        this.running = false;
    }
    
    /**
     * Copies the raw Object array into a String array for the typed worker, which ignores its
     * arguments.
     */
    protected Object doInBackground(final Object[] array) {
        return this.deleteSystemSms(Arrays.copyOf(array, array.length, String[].class));
    }
    
    protected void onCancelled() {
        super.onCancelled();
        this.progress.dismiss();
        this.running = false;
    }
    
    protected void onPostExecute(final Object o) {
        this.onDeleteFinished((Integer)o);
    }
    
    protected void onPreExecute() {
        super.onPreExecute();
        this.progress.setHorizontal();
        this.progress.show();
        this.running = true;
    }
}
