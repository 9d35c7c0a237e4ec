/*
 * Whatever the broadcast contains, shows an alert on the tab saying the phone number is bound to
 * another device and must be activated again.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class PhoneBoundReceiver extends BroadcastReceiver {

    final MainTabBase tab;

    public PhoneBoundReceiver(MainTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void onReceive(Context arg0, Intent arg1) {
        MainTabBase.showAlert(tab, "提示", "您的手机号码已绑定了其他手机，请重新激活！");
    }
}
