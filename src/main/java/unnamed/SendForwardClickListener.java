/*
 * Checks a forward request in a fixed order: contacts selected, then SIM ready, then a non-empty
 * message. The first failed check shows a short toast and stops. Only when all three pass is a
 * ForwardSendTask created, stored on the activity and started with the typed text.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class SendForwardClickListener implements View.OnClickListener {
	final MessageForwardActivity activity;

	public SendForwardClickListener(MessageForwardActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		// 不为空才可以发送
		if (!MessageForwardActivity.getSelectedContacts(activity).isEmpty()) {
			if (Utils.getSimState2(activity) != TelephonyManager.SIM_STATE_READY) {
				Toast.makeText(activity, R.string.err_sim_not_ready_cannot_sms, Toast.LENGTH_SHORT).show();
			} else {
				String message = MessageForwardActivity.getMessageInput(activity).getText().toString();
				if (TextUtils.isEmpty(message)) {
					Toast.makeText(activity, "请输入信息", Toast.LENGTH_SHORT).show();
				} else {
					// The task is stored on the activity before execute is called, so the activity
					// holds a reference to it while it runs.
					MessageForwardActivity.setSendTask(activity, new ForwardSendTask(activity, activity, "转发信息", "发送中..."));
					MessageForwardActivity.getSendTask(activity).execute(message);
				}
			}
		} else {
			Toast.makeText(activity, "请选择联系人", Toast.LENGTH_SHORT).show();
		}
	}

}
