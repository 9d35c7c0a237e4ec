/*
 * Checks for an app update in the background while a progress dialog is shown. It then reports
 * that the app is current, opens the update screen with the version details, or reports failure.
 * The progress dialog is shown in onPreExecute and dismissed on completion and on cancellation;
 * cancelling also stops the UpdateChecker. Only a successful check records the time in
 * AccountPrefs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.update.UpdateScreen;

public class CheckUpdateTask extends AsyncTask<String, Void, UpdateInfo> {
    private Context context = null;
    private ProgressDialogHelper progressHelper = null;
    private UpdateChecker updateChecker = null;
    final MainTabBase tab;

    public CheckUpdateTask(MainTabBase tab, Context context, String title,
            String msg) {
        this.tab = tab;
        this.context = context;

        progressHelper = new ProgressDialogHelper(context, this, title, msg);
        updateChecker = new UpdateChecker(context);
    }

    @Override
    protected UpdateInfo doInBackground(String... urls) {
        return checkUpdate(urls);
    }

    protected UpdateInfo checkUpdate(String... urls) {
        String mUrl = urls[0];
        return updateChecker.checkUpdate();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        progressHelper.dismiss();
        updateChecker.cancelCheck();
    }

    @Override
    protected void onPostExecute(UpdateInfo result) {
        showUpdateResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressHelper.show();
    }

    protected void showUpdateResult(UpdateInfo info) {
        progressHelper.dismiss();
        if (info != null) {
            AccountPrefs accountPrefs = AccountPrefs
                    .getInstance(context);
            // A non-null result counts as a completed check, so only then is the last update time
            // stamped, in epoch milliseconds.
            accountPrefs.setLastUpdateTime(System.currentTimeMillis());
            // A version of "0" means nothing newer is available; any other value is passed,
            // together with its tips and download url, as extras to UpdateScreen.
            if ("0".equals(info.version)) {
                Toast toast = Toast.makeText(context, "已经是最新的版本",
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                Intent intent = new Intent();
                intent.setClass(context, UpdateScreen.class);
                intent.putExtra("app_update_new_version", info.version);
                intent.putExtra("app_update_tips", info.tips);
                intent.putExtra("app_update_url", info.url);
                tab.startActivity(intent);
            }
        } else {
            Toast toast = Toast.makeText(context, "检查更新失败",
                    Toast.LENGTH_SHORT);
            toast.show();
            // On failure, a tab hosted as a child activity is also closed; a top-level tab stays
            // open.
            if (tab.isChild()) {
                tab.finish();
            }
        }
    }
}
