/*
 * Handles the server's reply to a registration request. Result 1 carries the account's jid and
 * mobile number: the handler saves the account, wipes local data when the jid differs from the
 * stored one, binds the background service, connects and registers with the chat server, then
 * opens the next screen. Result 3 sends the user back to the form. Any other reply, including an
 * empty or unparsable one, reposts the register task every three seconds until a minute has passed
 * since the step's start time, and then reports failure.
 */
package unnamed;

import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterResponseHandler2 implements ResultCallback {
    final UpSmsRegisterStep2 step;
    final String nickname;
    final String userName;
    final String password;

    public RegisterResponseHandler2(UpSmsRegisterStep2 step, String userName, String nickname, String password) {
        this.step = step;
        this.userName = userName;
        this.nickname = nickname;
        this.password = password;
    }

    @Override
    public void onResult(RequestTask task, Object responseData) {
        boolean success = false;
        boolean userIdChanged = false;
        if (responseData != null) {
            String response = (String) responseData;
            if (response != null && response.length() > 0) {
                // The flag is set as soon as any non-empty reply arrives, even one that later
                // fails to parse.
                UpSmsRegisterStep2.setFlag(step, "1");
                try {
                    JSONObject json = new JSONObject(response);
                    int result = json.getInt("result");
                    if (result == 1) {
                        Utils.doNothing("UpSmsRegisterStep2", json.toString());
                        JSONObject data = json.getJSONObject("data");
                        String jid = data.getString("jid");
                        String phoneNum = data.getString("mobile");
                        String existingJid = AccountPrefs.getInstance(step).getAccountInfo().getAccount();
                        File oldAvatar = new File("/sdcard/kouxin/myavatar.jpg");
                        // A jid that differs from the stored one means another user. In that case
                        // the chat data, the saved avatar file and the last-handled SMS marker are
                        // erased, the user-changed flag is set, the upload position is cleared,
                        // and the background service is bound with true.
                        if (!TextUtils.isEmpty(existingJid) && !existingJid.equals(jid)) {
                            userIdChanged = true;
                            ChatDataStore.clearAll(step.getContentResolver());
                            AccountPrefs.getInstance(step).setUserChanged(true);
                            oldAvatar.delete();
                            AccountPrefs.getInstance(step).setDealedLastSms(-1L);
                            Utils.doNothing("UpSmsRegisterStep2", "eraseAllData ---------------------------------- setDealedLastSms:" + AccountPrefs.getInstance(step).getDealedLastSms());
                            UpSmsRegisterStep2.bindBackgroundService(step, true);
                            DataService.clearLastUploadedId(step);
                        } else {
                            // With no stored jid this also counts as a new user, so userIdChanged
                            // is true for a first registration and false only when the same jid
                            // registers again.
                            userIdChanged = TextUtils.isEmpty(existingJid);
                            UpSmsRegisterStep2.bindBackgroundService(step, false);
                        }
                        // On first registration any leftover avatar file is removed as well.
                        if (TextUtils.isEmpty(existingJid) && oldAvatar.exists()) {
                            oldAvatar.delete();
                        }
                        // The account, nickname and activated flag are all saved before the chat
                        // server connection is made.
                        AccountPrefs.getInstance(step).saveAccount(jid, userName, phoneNum, false);
                        AccountPrefs.getInstance(step).setNickName(nickname);
                        AccountPrefs.getInstance(step).setAccountActivated(true);
                        LoginHelper helper = LoginHelper.getInstance(step, UpSmsRegisterStep2.getRegisterListener(step));
                        String authServerIp = helper.getXmppServerUrl();
                        BgService.client.connectToServerUrl(authServerIp);
                        SendResult sendResult = null;
                        sendResult = helper.register(jid, userName, phoneNum, nickname);
                        // A non-zero send code still counts as success: the login broadcast is
                        // sent, and the flow continues to the next screen.
                        if (sendResult.code != 0) {
                            step.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.login"));
                            Utils.doNothing("UpSmsRegisterStep2", XmppErrorHelper.getErrorMessage(sendResult.error));
                            step.handler.post(new NoOpRunnable(this));
                        }
                        success = true;
                    } else if (result == 2) {
                        // handled as a failure below
                    } else if (result == 3) {
                        // Result 3 returns early, so neither the retry timer nor the progress
                        // update runs.
                        step.handler.post(new RetryRegistrationRunnable(this));
                        return;
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        if (!success) {
            // Retry in three seconds while within a minute of the start, else give up.
            long elapsed = System.currentTimeMillis() - UpSmsRegisterStep2.getStartTime(step);
            // Example: a reply 20 s after the start reposts the task to run 3 s later, while one
            // at 61 s removes the tick runnable and posts the failure runnable instead. Before
            // each repost the task's fields are refilled from this handler's constructor values.
            if (elapsed < 60000) {
                UpSmsRegisterStep2.getRegisterTask(step).phoneNumber = password;
                UpSmsRegisterStep2.getRegisterTask(step).password = nickname;
                UpSmsRegisterStep2.getRegisterTask(step).code = userName;
                step.handler.postDelayed(UpSmsRegisterStep2.getRegisterTask(step), 3000);
            } else {
                step.handler.removeCallbacks(step.tickRunnable);
                step.handler.post(new RegisterFailRunnable(this));
            }
            // Each failed reply closes half the remaining gap to 100: 40 becomes 70, then 85, then
            // 92 with integer division, and the bar stalls at 99 until success sets 100.
            int progress = UpSmsRegisterStep2.getProgressBar(step).getProgress();
            progress = progress + ((100 - progress) / 2);
            UpSmsRegisterStep2.updateProgress(step, progress);
        } else {
            // Success stops the hint tick, fills the bar, clears the connection-off switch and
            // opens the next screen, passing userIdChanged.
            step.handler.removeCallbacks(step.tickRunnable);
            UpSmsRegisterStep2.updateProgress(step, 100);
            AppEnv.setConnectionTurnedOff(step, false);
            UpSmsRegisterStep2.openNextScreen(step, userIdChanged);
        }
    }
}
