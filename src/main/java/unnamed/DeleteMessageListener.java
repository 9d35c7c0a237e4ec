/*
 * OK handler for type 2 dialogs that deletes one message row by itemId through ChatDataStore.
 */
package unnamed;

import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

class DeleteMessageListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    final int itemId;
    
    DeleteMessageListener(final ConfirmDialog dialog, final int itemId) {
        this.dialog = dialog;
        this.itemId = itemId;
    }
    
    @Override
    public void onClick(final View view) {
        // confirmed and the success toast follow only when the delete reports more than zero rows.
        // The dialog closes either way, leaving confirmed false on failure.
        if (ChatDataStore.deleteMessage(this.dialog.context.getContentResolver(), this.itemId) > 0) {
            this.dialog.confirmed = true;
            Toast.makeText(this.dialog.context, R.string.delete_success, Toast.LENGTH_SHORT).show();
        }
        this.dialog.dismiss();
    }
}
