/*
 * Shows a short toast saying the other side has received the message when the broadcast's result
 * code is Activity.RESULT_OK; any other result code shows nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class SmsDeliveryReceiver extends BroadcastReceiver {

    final BuddyRecommend recommend;

    public SmsDeliveryReceiver(BuddyRecommend recommend) {
        super();
        this.recommend = recommend;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (getResultCode()) {
        case Activity.RESULT_OK:
            Toast.makeText(context, "对方已收到", Toast.LENGTH_SHORT).show();
            break;

        }
    }

}
