/*
 * Cancel handler shared by every ConfirmDialog type: marks the dialog unconfirmed, clears the
 * static skipNotice flag for all dialogs, and dismisses.
 */
package unnamed;

import android.view.View;

class DialogCancelListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    DialogCancelListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.confirmed = false;
        ConfirmDialog.setSkipNotice(false);
        this.dialog.dismiss();
    }
}
