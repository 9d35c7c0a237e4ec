/*
 * Turns the result code of an SMS send broadcast into a short toast: Activity.RESULT_OK says the
 * message was sent, while generic failure, radio off and null PDU share one message saying sending
 * failed and asking the user to check the phone's signal. Any other code shows nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class SmsSendResultReceiver extends BroadcastReceiver {

    final BuddyRecommend recommend;

    public SmsSendResultReceiver(BuddyRecommend recommend) {
        super();
        this.recommend = recommend;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            Toast.makeText(context, "短信已发送", Toast.LENGTH_SHORT).show();
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
        case SmsManager.RESULT_ERROR_RADIO_OFF:
        case SmsManager.RESULT_ERROR_NULL_PDU:
            Toast.makeText(context, "短信发送失败，请检查手机信号是否正常", Toast.LENGTH_SHORT).show();
            break;

        }
    }

}
