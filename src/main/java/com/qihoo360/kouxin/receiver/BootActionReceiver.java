/*
 * When its broadcast arrives, starts the background chat service and the address book data
 * service, but only if the stored account is activated.
 */
package com.qihoo360.kouxin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;

import unnamed.AccountPrefs;
import unnamed.SmackManager;

public class BootActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean hasAccountActivated = AccountPrefs.getInstance(context).isAccountActivated();

        if (hasAccountActivated) {
            // BgService.onCreate attaches its error listener only if this shared client already
            // exists, so the client is created here before the service starts.
            if (BgService.client == null) {
                BgService.client = new SmackManager(context);
            }

            Intent svrIntent = new Intent(context, BgService.class);
            context.startService(svrIntent);

            Intent addressBookIntent = new Intent(context, DataService.class);
            context.startService(addressBookIntent);
        }
    }

}
