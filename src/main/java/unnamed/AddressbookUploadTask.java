/*
 * Runs the post-login account sync on a background thread and, back on the UI thread, starts the
 * address book upload if the user chose it. doInBackground turns the raw parameters into strings,
 * and syncAccountData reads them by position as jid, account, password and nickname, so callers
 * must pass them in that order. syncAccountData clears cached media after a user switch, stores
 * the user's own avatar, saves the account, syncs the roster, and runs the daily update check and
 * statistics upload. onPostExecute then passes control to handleUploadResult, which asks the
 * LoginHelper to bind the background service.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

class AddressbookUploadTask extends AsyncTask {

    private Context context = null;

    final LoginHelper outer;

    /**
     * Created in the constructor so that onCancelled can stop an update check that is still
     * running.
     */
    private UpdateChecker syncer = null;

    public AddressbookUploadTask (LoginHelper loginHelper, Context c) {
        super();
        outer = loginHelper;
        context = c;
        syncer = new UpdateChecker(c);
    }

    /**
     * Always returns true, because success is never set to false.
     */
    protected Boolean syncAccountData(String... param) {

        boolean success = true;

        // read jid, account, password, nickname from param
        String jid = param[0];
        String account = param[1];
        String password = param[2];
        String nickname = param[3];

        String myPhotoPath = "/sdcard/kouxin/myavatar.jpg";
        File myPhotoFile = new File(myPhotoPath);

        boolean isUserChanged = AccountPrefs.getInstance(context)
                .isUserChanged();

        String avatarType;
        byte[] avatarData;

        // RegisterResponseHandler sets the user-changed flag when a different account registers.
        // This branch wipes the old avatar and cached media, recreates the voice and avatar
        // folders empty, and clears the flag so the wipe happens once per switch.
        if (isUserChanged) {
            myPhotoFile.delete();

            try {
                Utils.deleteRecursively("/sdcard/kouxin/voice/");
                File f = new File("/sdcard/kouxin/voice/");
                if (!f.exists())
                    f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Utils.deleteRecursively("/sdcard/kouxin/avatar/");
                File f = new File("/sdcard/kouxin/avatar/");
                if (!f.exists())
                    f.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Utils.deleteRecursively("/sdcard/kouxin/image/");
                Utils.deleteRecursively("/sdcard/kouxin/thumb/");
                Utils.deleteRecursively("/sdcard/kouxin/compressed_image/");
            } catch (Exception e) {
                e.printStackTrace();
            }

            AccountPrefs.getInstance(context).setUserChanged(false);
        }

        AccountSession account2 = outer.accountApi.fetchOwnVCard();
        account2.load();
        avatarType = account2.getAvatarType();
        avatarData = account2.getAvatar();

        // A null or JPEG type is written as the avatar file. A type starting with "url:" means the
        // bytes hold a URL string, which is stored in prefs instead. Any other type is ignored,
        // and the previous avatar file stays.
        if (avatarData != null) {
            if (avatarType == null) {
                Utils.saveAvatar(myPhotoPath, avatarData);
            } else if (avatarType.equals("image/jpeg")) {
                Utils.saveAvatar(myPhotoPath, avatarData);
            } else if (avatarType.startsWith("url:")) {
                String customImageUrl = new String(avatarData);
                AccountPrefs.getInstance(context).setMyPhotoUrl(
                        customImageUrl);
            }
        }

        AccountPrefs.getInstance(context).saveAccount(jid, account, password, false);

        // sync account data
        outer.accountApi.syncRoster();

        outer.accountApi.keepAlive();

        // 检测版本更新
        if (System.currentTimeMillis() - AccountPrefs.getInstance(context)
                .getLastUpdateTime() > 86400000L) {
            // save last update time
            AccountPrefs.getInstance(context).setLastUpdateTime(
                    System.currentTimeMillis());
            // The timestamp is saved before the check, so a failed or cancelled check is not
            // retried until 86400000 ms (24 × 60 × 60 × 1000, one day) have passed. A null result
            // or version "0" clears any stored update info.
            UpdateInfo u = syncer.checkUpdate();
            if (u == null || "0".equals(u.version)) {
                AccountPrefs.getInstance(context).setAppUpdateInfo(null);
            } else {
                AccountPrefs.getInstance(context).setAppUpdateInfo(u);
            }
        }

        // The first pass in a process initialises statistics with the first six characters of the
        // jid. Later passes upload at most once per AppEnv.ONE_DAY_MS, using the upload time in
        // seconds, cast to int, as the session id. For example, an uptime of 5000999 ms gives
        // session 5000.
        if (!AppEnv.shown) {
            Utils.doNothing("LoginHelper", "=========>>><<do update stat init:"
                    + jid.substring(0, 6));
            StatReporter.init(context, jid.substring(0, 6));
            AppEnv.shown = true;
        } else {

            if (System.currentTimeMillis()
                    - AccountPrefs.getInstance(context)
                    .getLastStatUpdateTime() > AppEnv.ONE_DAY_MS) {
                Utils.doNothing("LoginHelper", "=========>>><<do update stat");
                long uptime = System.currentTimeMillis();
                AccountPrefs.getInstance(context).setLastStatUpdateTime(
                        uptime);
                int sessionId = (int) (uptime / 1000);
                StatReporter.setSessionId(sessionId);
                // 上传统计信息
                if (StatReporter.postStatistics(context)) {
                    // 仅在上传成功后会设置重置
                    StatReporter.resetStatistics(context, sessionId);
                }
            }
        }
        return success;
    }



    /**
     * The result is ignored. Only the stored upload preference decides whether
     * startUploadAddressbook4 binds the service.
     */
    protected void handleUploadResult(Boolean result) {

        // check if user has choosen to upload addressbook
        AccountPrefs account = AccountPrefs.getInstance(context);
        Utils.doNothing("LoginHelper", " -------------------------------- isNeedUploadAddressbook():"+ account.isNeedUploadAddressbook() );
        if(account.isNeedUploadAddressbook()){
            outer.startUploadAddressbook4();
        }

    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return syncAccountData(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cancelling the task also cancels the pending update check.
        syncer.cancelCheck();
    }

    @Override
    protected void onPostExecute(Object result){
        handleUploadResult((Boolean)result);
    }
}
