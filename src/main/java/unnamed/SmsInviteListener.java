/*
 * OK handler for type 7 dialogs; it sets confirmed and dismisses without sending anything itself.
 */
package unnamed;

import android.view.View;

class SmsInviteListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    
    SmsInviteListener(final ConfirmDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    public void onClick(final View view) {
        this.dialog.confirmed = true;
        this.dialog.dismiss();
    }
}
