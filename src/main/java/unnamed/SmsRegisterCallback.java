/*
 * When confirmed, launches the first SMS registration step in a new task and then finishes the tab
 * so it does not remain underneath. Cancelling does nothing.
 */
package unnamed;

import android.content.Intent;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

public class SmsRegisterCallback extends DialogCallback {
    final MainTabBase tab;

    public SmsRegisterCallback(MainTabBase tab) {
        this.tab = tab;
    }

    @Override
    public void onConfirm() {
        Intent i = new Intent(tab, UpSmsRegisterStep1.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tab.startActivity(i);
        tab.finish();
    }

    @Override
    public void onCancel() {
    }
}
