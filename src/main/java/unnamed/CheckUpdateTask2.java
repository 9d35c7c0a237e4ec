/*
 * Checks for a new app version in the background and reacts on the UI thread. onPreExecute cancels
 * the task with a toast when no network is connected, otherwise shows the progress dialog;
 * doInBackground asks UpdateChecker, and showUpdateResult either reports the app is current, opens
 * UpdateScreen with the version, tips and URL, or reports a failure when no result came back.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.update.UpdateScreen;

public class CheckUpdateTask2 extends AsyncTask {
    final SettingsMain settingsMain;
    private Context context = null;
    private ProgressDialogHelper progress = null;
    private UpdateChecker updateChecker = null;

    public CheckUpdateTask2(SettingsMain settingsMain, Context context, String title, String message) {
        super();
        this.settingsMain = settingsMain;
        this.context = context;
        this.progress = new ProgressDialogHelper(context, this, title, message);
        this.updateChecker = new UpdateChecker(context);
    }

    protected UpdateInfo checkUpdate(String... args) {
        String action = args[0];
        return this.updateChecker.checkUpdate();
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return this.checkUpdate(Arrays.copyOf(args, args.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        this.progress.dismiss();
        // Cancelling dismisses the dialog and also tells the UpdateChecker to stop checking.
        this.updateChecker.cancelCheck();
    }

    @Override
    protected void onPostExecute(Object result) {
        this.showUpdateResult(((UpdateInfo) result));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (Utils.isNetworkConnected(this.context)) {
            this.progress.show();
        } else {
            // cancel(true) marks the task cancelled, so onCancelled runs instead of onPostExecute
            // and only the toast is shown.
            this.cancel(true);
            Toast.makeText(this.context, R.string.err_no_network, Toast.LENGTH_SHORT).show();
        }
    }

    protected void showUpdateResult(UpdateInfo info) {
        this.progress.dismiss();
        if (info != null) {
            // The last-check time is stored whenever a result arrives, whether or not a newer
            // version exists.
            AccountPrefs.getInstance(this.context).setLastUpdateTime((System.currentTimeMillis()));
            // A version of "0" means no newer version; any other value is saved through
            // setAppUpdateInfo and passed on to UpdateScreen.
            if ("0".equals(info.version)) {
                Toast.makeText(this.context, "已经是最新的版本", Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent();
                intent.setClass(this.context, UpdateScreen.class);
                intent.putExtra("app_update_new_version", info.version);
                intent.putExtra("app_update_tips", info.tips);
                intent.putExtra("app_update_url", info.url);
                AccountPrefs.getInstance(this.context).setAppUpdateInfo(info);
                this.settingsMain.startActivity(intent);
            }
        } else {
            // A null result is reported as a network failure.
            Toast.makeText(this.context, "更新失败，请检查网络", Toast.LENGTH_SHORT).show();
        }
    }
}
