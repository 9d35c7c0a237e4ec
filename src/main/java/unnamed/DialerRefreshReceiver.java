/*
 * Reacts to the app's contact broadcasts on behalf of the dialer pad. The refresh action redraws
 * the smart adapter and reruns the search for whatever digits are typed. The init and refresh
 * contact actions drop the call log adapter's contact cache and reload the call log, so the rows
 * bind against fresh lookups.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;

public class DialerRefreshReceiver extends BroadcastReceiver {
    final DialerPad dialerPad;
    public DialerRefreshReceiver(DialerPad dialerPad) {
        super();
        this.dialerPad = dialerPad;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.doNothing("DialerPad", "AdapterRefreshReceiver --------------------- intent.getAction():" + intent.getAction());
        if (intent.getAction().equals("com.qihoo360.messager.action.refreshbra")) {
            Utils.doNothing("DialerPad", "AdapterRefreshReceiver --------------------- mSmartContactsAdapter " + dialerPad.smartAdapter);
            // Nothing happens before the smart adapter exists.
            if (dialerPad.smartAdapter != null) {
                dialerPad.smartAdapter.notifyDataSetChanged();

                String q = DialerPad.getDigitsInput(dialerPad).getText().toString();
                Utils.doNothing("DialerPad", "AdapterRefreshReceiver --------------------- aa refreshSmartList " + q);
                // An empty digit field has no search to rerun.
                if (!TextUtils.isEmpty(q)) {
                    DialerPad.updateSmartList(dialerPad);
                    Utils.doNothing("DialerPad", "AdapterRefreshReceiver --------------------- bb refreshSmartList " + q);
                }
            }
        } else if (intent.getAction().equals("com.qihoo360.messager.action.initcontact")
                || intent.getAction().equals("com.qihoo360.messager.action.refreshcontact")) {
            if (dialerPad.callLogAdapter != null) {
                dialerPad.callLogAdapter.clearCache();
            }
            DialerPad.refreshCallLog(dialerPad);
        }
    }
}
