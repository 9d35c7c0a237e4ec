/*
 * Unbinds the account in the background behind a progress dialog the user cannot cancel, then
 * sends the user back to registration. doInBackground calls SettingsMain.unbind, and onUnbound
 * dismisses the dialog, starts UpSmsRegisterStep1, sets result code 2 and finishes the settings
 * activity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class UnbindTask extends AsyncTask {
    final SettingsMain settingsMain;
    private Context context = null;
    private ProgressDialogHelper progress = null;

    public UnbindTask(SettingsMain settingsMain, Context context, String title, String message) { // 解绑
        super();
        this.settingsMain = settingsMain;
        this.context = context;
        this.progress = new ProgressDialogHelper(context, this, title, message);
        this.progress.setCancelable(false);
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return this.unbindAccount(((Void[]) args));
    }

    @Override
    protected void onPostExecute(Object result) {
        this.onUnbound(((Void) result));
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        this.progress.show();
    }

    protected void onUnbound(Void result) {
        this.progress.dismiss();
        Intent intent = new Intent(this.settingsMain, UpSmsRegisterStep1.class);
        // 0x10000000 is Intent.FLAG_ACTIVITY_NEW_TASK, so the registration screen starts in a new
        // task.
        intent.setFlags(0x10000000);
        this.settingsMain.startActivity(intent);
        // The result is set before finish so the calling activity receives code 2.
        this.settingsMain.setResult(2);
        this.settingsMain.finish();
    }

    protected Void unbindAccount(Void... args) {
        SettingsMain.unbind(this.settingsMain, this.context);
        return null;
    }
}
