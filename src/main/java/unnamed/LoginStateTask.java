/*
 * Switches the client between logged out and logged in off the UI thread, according to the single
 * Boolean passed to execute.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.qihoo360.kouxin.service.BgService;

import java.util.Iterator;

public final class LoginStateTask extends AsyncTask {
    final Context context;

    public LoginStateTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] args) {
        return this.switchLoginState((Boolean) args[0]);
    }

    protected Boolean switchLoginState(Boolean... args) {
        Boolean turnOff = args[0];
        // Going offline broadcasts the logout action, logs out the background service's client,
        // sets every cached buddy's type to 0 and only then broadcasts a presence change.
        if (turnOff.booleanValue()) {
            this.context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.logout"));
            BgService.client.logout();
            Iterator iterator = ChatDataStore.buddyCache.values().iterator();
            while (iterator.hasNext()) {
                ((BuddyRecord) iterator.next()).type = 0;
            }
            Intent intent = new Intent("com.qihoo360.gaoyaguo.presence_changed");
            this.context.sendBroadcast(intent);
        } else {
            // Going online only broadcasts the login action; the login itself is left to whoever
            // receives it.
            this.context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.login"));
        }

        return turnOff;
    }
}
