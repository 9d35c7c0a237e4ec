/*
 * OK handler for type 3 dialogs: calls AppEnv.deleteBuddy with the dialog's context, buddyName and
 * threadId, then sets confirmed and dismisses without checking any result.
 */
package unnamed;

import android.view.View;

class DeleteBuddyListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    DeleteBuddyListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        AppEnv.deleteBuddy(this.dialog.context, this.dialog.buddyName, this.dialog.threadId);
        this.dialog.confirmed = true;
        this.dialog.dismiss();
    }
}
