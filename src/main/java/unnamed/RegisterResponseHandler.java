/*
 * Handles the server reply to a registration request and then logs in. It reads the new jid,
 * compares it with the stored account, and on a user switch clears the chat data and marks the
 * switch for AddressbookUploadTask. It saves the account, nickname and activation, fetches the
 * chat server address, reconnects, and logs in through LoginHelper. Finally it opens the main
 * screen. A null or unparsable reply instead shows the failure toast. The progress dialog is
 * dismissed at the end in both cases.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.login.RegisterStep3;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class RegisterResponseHandler implements ResultCallback {

    final Activity activity;
    final String account;
    final String password;
    final String nickname;
    final Handler handler;
    final ProgressDialogHelper loadingDialog;

    public RegisterResponseHandler(Activity a, String accnt, String passwd,
                                   String nick, Handler h, ProgressDialogHelper dialog) {
        activity = a;
        account = accnt;
        password = passwd;
        nickname = nick;
        handler = h;
        loadingDialog = dialog;
    }

    @Override
    public void onResult(RequestTask task, Object result) {
        if (result != null) {
            String jsonData = (String) result;
            if (jsonData != null && jsonData.length() > 0) {
                try {
                    JSONObject response = new JSONObject(jsonData);
                    Utils.doNothing("RegisterStep3", response.toString());
                    // getJSONObject and getInt throw when data or jid is missing, which leads to
                    // the failure toast in the catch.
                    JSONObject data = response.getJSONObject("data");
                    int id = data.getInt("jid");
                    String jid = String.valueOf(id);
                    // check jid
                    boolean dbChanged = false;
                    boolean newUser = false;
                    String oldAccount = AccountPrefs.getInstance(activity)
                            .getAccountInfo().getAccount();
                    String myPhotoPath = "/sdcard/kouxin/myavatar.jpg";
                    File myPhotoFile = new File(myPhotoPath);

                    // For example, a stored account "1001" with a reply jid of 1002 takes this
                    // branch. A stored "1002" takes the last branch, and an empty store counts as
                    // a first-time user.
                    if (!TextUtils.isEmpty(oldAccount) // not first time user
                            && !oldAccount.equals(jid) // user id is different
                            ) {
                        // user changed, clean databases, files
                        ChatDataStore.clearAll(activity.getContentResolver());
                        AccountPrefs.getInstance(activity)
                                .setDealedLastSms(-1);
                        AccountPrefs.getInstance(activity).setUserChanged(
                                true);
                        dbChanged = true;
                        // Passing true here is the only case where the background service is asked
                        // to play pending items after it stops.
                        RegisterStep3.bindBackgroundService(activity, true);

                        // reset uploaded id
                        DataService.clearLastUploadedId(activity);

                    } else if (TextUtils.isEmpty(oldAccount)) {
                        // first time user
                        newUser = true;
                        RegisterStep3.bindBackgroundService(activity, false);
                    } else {
                        RegisterStep3.bindBackgroundService(activity, false);
                    }

                    // An avatar file left from before any account existed is deleted only for a
                    // first-time user.
                    if (TextUtils.isEmpty(oldAccount)
                            && myPhotoFile.exists()) {
                        myPhotoFile.delete();
                    }

                    AccountPrefs.getInstance(activity).saveAccount(jid,
                            account, password, false);
                    AccountPrefs.getInstance(activity).setNickName(nickname);
                    AccountPrefs.getInstance(activity).setAccountActivated(true);

                    // login
                    LoginHelper helper = LoginHelper
                            .getInstance(activity, BgService.client);

                    // get xmpp server url from dispatchd
                    String xmppServerURL = helper.getXmppServerUrl();
                    // change xmpp url
                    BgService.client.connectToServerUrl(xmppServerURL);
                    // register starts AddressbookUploadTask only when the login result code is 0.
                    SendResult result2 = helper.register(jid, account, password,
                            nickname);

                    // A failed login still goes on to open the main screen, after broadcasting the
                    // login intent and showing the login-failure toast.
                    if (result2.code != 0) {
                        // fail to login, return to login process
                        activity.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.login"));
                        Utils.doNothing("RegisterStep3", XmppErrorHelper.getErrorMessage(result2.error));
                        handler.post(new LoginFailToast(this));
                    }
                    // openMainScreen then receives true when the user is new or the local data was
                    // just cleared.
                    AppEnv.setConnectionTurnedOff(activity, false);
                    // Open main screen
                    RegisterStep3.openMainScreen(activity, newUser || dbChanged);
                } catch (JSONException e) {
                    e.printStackTrace();
                    handler.post(new RegisterFailToast(this));
                }
            }
        } else {
            handler.post(new RegisterFailToast(this));
            Utils.doNothing("RegisterStep3", "register returns null!");
        }
        // This runs on every path that does not throw an exception other than JSONException.
        loadingDialog.dismiss();
    }

}
