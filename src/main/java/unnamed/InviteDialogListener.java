/*
 * Sends an invitation SMS after the invite confirmation dialog is dismissed with a confirm. If the
 * SIM isn't ready, it stops with a toast. Otherwise the invite text is sent to the stored number
 * and written to the SMS store, a stat counter is bumped, and a toast confirms. The toasts and SMS
 * calls use hostActivity, while the text comes from activity's resources.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

final class InviteDialogListener implements DialogInterface.OnDismissListener {
	final Activity hostActivity;//这个是用来提供 Context的
	final Activity activity;
	final String phoneNumber;

	InviteDialogListener(Activity hostActivity, Activity activity, String phoneNumber) {
		this.hostActivity = hostActivity;
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing without confirming does nothing; the cast requires that this listener is
		// attached only to a ConfirmDialog.
		if (((ConfirmDialog) dialog).confirmed) {
			if (Utils.getSimState2(hostActivity) != TelephonyManager.SIM_STATE_READY) {
				Toast.makeText(hostActivity, R.string.err_sim_not_ready_cannot_sms,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String smsBody = activity.getResources().getString(R.string.invite_sms);
			// An empty number skips sending silently, after the SIM check has already passed.
			if (!TextUtils.isEmpty(phoneNumber)) {
				Utils.sendTextSms(hostActivity, phoneNumber, smsBody);
				Utils.insertSms(hostActivity, phoneNumber,
						System.currentTimeMillis(), smsBody,
						2,
						1);
				StatReporter.increaseStatCounter(10001);
				Toast.makeText(hostActivity, R.string.invite_buddy_sms_has_send,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
