/*
 * Runs after the invite confirmation dialog closes. If the user confirmed and the SIM is ready, it
 * sends the invite text to the chat's phone number, writes the same text into the SMS store,
 * increments a statistics counter and shows a toast.
 */
package unnamed;

import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

class InviteSmsDismissListener implements DialogInterface.OnDismissListener {

	final InviteSmsClickListener outer;

	InviteSmsDismissListener(InviteSmsClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing the dialog without confirming does nothing; the cast requires the dialog to be a
		// ConfirmDialog.
		if (((ConfirmDialog) dialog).confirmed) {
			int state = Utils.getSimState2(outer.detail);
			// In any SIM state other than READY, the user gets an error toast and no SMS is sent.
			if (state != TelephonyManager.SIM_STATE_READY) {
				Toast.makeText(outer.detail,
						R.string.err_sim_not_ready_cannot_sms,
						Toast.LENGTH_SHORT).show();
				return;
			}

			String smsText = outer.detail.getResources().getString(
					R.string.invite_sms);
			// An empty or null number silently skips sending, storing, counting and the toast.
			if (!TextUtils.isEmpty(SingleChatDetail.getPhoneNumber(outer.detail))) {

				Utils.sendTextSms(outer.detail, SingleChatDetail.getPhoneNumber(outer.detail), smsText);
				Utils.insertSms(outer.detail, SingleChatDetail.getPhoneNumber(outer.detail),
						System.currentTimeMillis(), smsText,
						2, 1);
				StatReporter
						.increaseStatCounter(10001);
				Toast.makeText(outer.detail, R.string.invite_buddy_sms_has_send,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
