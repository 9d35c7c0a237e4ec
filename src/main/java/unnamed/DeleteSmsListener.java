/*
 * OK handler for type 1 dialogs that clears a whole conversation. It looks up the thread by itemId
 * and cancels a notification when that thread's buddy was the last one notified. It then hands a
 * cursor of the number's messages to DeleteSmsTask, which deletes them and the thread in the
 * background.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.view.View;

class DeleteSmsListener implements View.OnClickListener
{
    final ConfirmDialog dialog;
    final int itemId;
    
    DeleteSmsListener(final ConfirmDialog dialog, final int itemId) {
        this.dialog = dialog;
        this.itemId = itemId;
    }
    
    @Override
    public void onClick(final View view) {
        // The dialog's context is cast to Activity, so type 1 dialogs must be built with an
        // activity context.
        final Activity activity = (Activity)this.dialog.context;
        final ThreadRecord threadById = ChatDataStore.getThreadById(this.dialog.context.getContentResolver(), this.itemId);
        final String phoneNumber = threadById.phoneNumber;
        if (SmackManager.lastNotifiedMessageId == threadById.buddyId) {
            Utils.cancelNotification(this.dialog.context, AppEnv.dialogIdInvite);
        }
        final Cursor queryMessagesByPhone = ChatDataStore.queryMessagesByPhone(activity, phoneNumber);
        // With a null cursor only Utils.doNothing runs and no task starts.
        if (queryMessagesByPhone == null) {
            Utils.doNothing("AppEnv", "removeSystemSMS >> cursor = null");
        }
        else {
            final DeleteSmsTask deleteSmsTask = new DeleteSmsTask(this, "\u5220\u9664\u4fe1\u606f", "\u6b63\u5728\u5220\u9664\u4fe1\u606f...", activity, queryMessagesByPhone);
            deleteSmsTask.execute(new String[0]);
            this.dialog.dismiss();
        }
    }
}
