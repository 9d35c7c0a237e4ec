/*
 * Handles the answer to the third registration step's dialog. Both choices call
 * RegisterStep3.register with the nickname; only the stored upload preference differs, and
 * AddressbookUploadTask reads it after login.
 */
package unnamed;

import android.app.Activity;

import com.qihoo360.kouxin.ui.login.RegisterStep3;

public final class UploadChoiceCallback extends DialogCallback {

    final String nickname;
    final Activity activity;

    public UploadChoiceCallback(Activity a, String nick) {
        super();
        activity = a;
        nickname = nick;
    }

    @Override
    public void onConfirm() {
        AccountPrefs.getInstance(activity).setNeedUploadAddressbook(true);
        RegisterStep3.register(activity, nickname);
    }

    @Override
    public void onCancel() {
        AccountPrefs.getInstance(activity).setNeedUploadAddressbook(false);
        RegisterStep3.register(activity, nickname);
    }
}
