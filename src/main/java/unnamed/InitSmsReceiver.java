/*
 * Handles the init-SMS broadcast. When the init_sms_doing extra is absent or false, it tells
 * MainTabBase that SMS initialisation has finished for this tab; a true value is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class InitSmsReceiver extends BroadcastReceiver {

    final MainTabBase tab;

    public InitSmsReceiver(MainTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isSameAccount = intent.getBooleanExtra(
                "com.qihoo360.gaoyaguo.extra.init_sms_doing", false);
        if (!isSameAccount) {
            MainTabBase.onInitSmsFinished(tab);
        }
    }
}
