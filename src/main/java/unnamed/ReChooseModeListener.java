/*
 * OK handler for type 9 dialogs: sets confirmed, clears the static skipNotice flag for every
 * dialog, then dismisses.
 */
package unnamed;

import android.view.View;

class ReChooseModeListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    ReChooseModeListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.confirmed = true;
        ConfirmDialog.setSkipNotice(false);
        this.dialog.dismiss();
    }
}
