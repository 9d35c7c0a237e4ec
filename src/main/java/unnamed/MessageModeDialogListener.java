/*
 * Opens the message-mode settings screen when its confirmation dialog is dismissed after being
 * confirmed; any other dismissal does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.qihoo360.kouxin.ui.settings.SettingMessageMode;

final class MessageModeDialogListener implements DialogInterface.OnDismissListener {
	final Context context;

	MessageModeDialogListener(Context context) {
		this.context = context;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (((ConfirmDialog) dialog).confirmed) {
			Intent intent = new Intent(context, SettingMessageMode.class);
			context.startActivity(intent);
		}
	}

}
