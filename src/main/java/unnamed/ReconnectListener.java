/*
 * OK handler for type 8 dialogs, the only button shown there: sets confirmed, clears skipNotice
 * and dismisses.
 */
package unnamed;

import android.view.View;

class ReconnectListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    ReconnectListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.confirmed = true;
        ConfirmDialog.setSkipNotice(false);
        this.dialog.dismiss();
    }
}
