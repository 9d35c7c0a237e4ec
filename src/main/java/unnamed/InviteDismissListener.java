/*
 * Runs after the invite confirmation dialog closes, and the dialog must be a ConfirmDialog for the
 * cast. If the user confirmed and the SIM is ready, it texts the invite message to the chosen
 * number, records it through Utils.insertSms and shows a sent toast. A SIM that is not ready
 * produces an error toast and nothing is sent. An empty number is skipped silently.
 */
package unnamed;

import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

class InviteDismissListener implements DialogInterface.OnDismissListener {
	final InviteItemClick parent;
	final String number;

	InviteDismissListener(final InviteItemClick i, final String n) {
		parent = i;
		number = n;
	}

	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		ConfirmDialog cd = (ConfirmDialog) dialogInterface;
		if (cd.confirmed) {
			if (Utils.getSimState2(parent.dialog.context) != TelephonyManager.SIM_STATE_READY) {
				Toast.makeText(parent.dialog.context,
						R.string.err_sim_not_ready_cannot_sms, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			String content = parent.dialog.activity.getResources().getString(R.string.invite_sms);
			if (!TextUtils.isEmpty(number)) {
				// send a invite message
				Utils.sendTextSms(parent.dialog.context, number, content);
				Utils.insertSms(parent.dialog.context, number,
						System.currentTimeMillis(), content, 2,
						1);
				Toast.makeText(parent.dialog.context,
						R.string.invite_buddy_sms_has_send, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
