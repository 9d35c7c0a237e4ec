/*
 * Handles the two buttons of the offline-reminder dialog raised by UploadTask2. Confirming sends
 * the contact an SMS saying a voice or image message is waiting, if the SIM is ready, and records
 * it in the SMS store. Otherwise a toast reports that the SIM is not ready. Both paths that leave
 * the dialog set the screen's pending-voice flag, which UploadTask2.showResultDialog checks before
 * offering another dialog.
 */
package unnamed;

import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

class OfflineSmsCallback extends DialogCallback {
    final UploadTask2 task;

    OfflineSmsCallback(UploadTask2 uploadTask2) {
        super();

        task = uploadTask2;
    }

    @Override
    public void onConfirm() {
        if (TelephonyManager.SIM_STATE_READY == Utils.getSimState2(task.context)) {
            // contentType 1 selects the voice wording, and any other value the image wording.
            String content = "我用口信给你发了" + (task.request.contentType == 1 ? "条语音消息" : "张图片") + "，" + "快登录口信查收吧。";
            AccountPrefs.getInstance(task.detail.getApplicationContext()).getAccountInfo().getAvatarUrl();

            Utils.sendTextSms(task.detail, task.detail.getPhoneNumber(task.detail), content);
            // Records the sent text with the current time so it also appears among the device's
            // stored messages.
            Utils.insertSms(task.detail, task.detail.getPhoneNumber(task.detail), System.currentTimeMillis(), content,
                    2, 1);

            // Not set when the SIM is not ready, so a later upload result can offer the reminder
            // again.
            task.detail.setPendingVoice(task.detail, true);
        } else {
            Toast.makeText(task.detail, R.string.err_sim_not_ready_cannot_sms, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCancel() {
        task.detail.setPendingVoice(task.detail, true);
    }
}
