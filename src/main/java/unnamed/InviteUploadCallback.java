/*
 * On confirm, marks the address book for upload, raises stat counter 20007, starts the upload and
 * shows the success prompt, in that order; on cancel, nothing happens.
 */
package unnamed;

import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;

public class InviteUploadCallback extends DialogCallback {

    final BuddyInviteEntrypoint entrypoint;

    public InviteUploadCallback(BuddyInviteEntrypoint buddyInviteEntrypoint) {
        this.entrypoint = buddyInviteEntrypoint;
    }

    @Override
    public void onConfirm() {
        AccountPrefs.getInstance(this.entrypoint).setNeedUploadAddressbook(true);
        StatReporter.increaseStatCounter(20007);
        BuddyInviteEntrypoint.startUploadAddressbook(this.entrypoint);
        BuddyInviteEntrypoint.showSuccessPrompt(this.entrypoint);
    }

    @Override
    public void onCancel() {
    }
}
