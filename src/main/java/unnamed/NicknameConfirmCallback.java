/*
 * Handles the answer to the address book dialog in the second SMS registration step. Both choices
 * register with the nickname captured at click time; only the upload preference differs.
 * AddressbookUploadTask reads that preference after login to decide whether to upload.
 */
package unnamed;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;

class NicknameConfirmCallback extends DialogCallback {

    final NicknameConfirmListener outer;
    final String nickname;

    NicknameConfirmCallback(NicknameConfirmListener nicknameConfirmListener, String nick) {
        super();
        outer = nicknameConfirmListener;
        nickname = nick;
    }


    @Override
    public void onConfirm() {
        AccountPrefs.getInstance(outer.step).setNeedUploadAddressbook(true);
        UpSmsRegisterStep2.startRegister(outer.step, nickname);
    }

    @Override
    public void onCancel() {
        AccountPrefs.getInstance(outer.step).setNeedUploadAddressbook(false);
        UpSmsRegisterStep2.startRegister(outer.step, nickname);
    }
}
