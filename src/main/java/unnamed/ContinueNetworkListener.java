/*
 * OK handler for type 6 dialogs that marks the ConfirmDialog as confirmed and dismisses it, with
 * no other side effect.
 */
package unnamed;

import android.view.View;

class ContinueNetworkListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    ContinueNetworkListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.confirmed = true;
        this.dialog.dismiss();
    }
}
