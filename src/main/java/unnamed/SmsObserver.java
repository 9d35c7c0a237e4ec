/*
 * Content observer that answers any change by posting message 1 to the service's SmsHandler. If
 * message 1 is already waiting, no second one is posted, so a burst of changes collapses into one
 * sync. The observer's own Handler needs a looper on the thread that constructs it.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Message;

import com.qihoo360.kouxin.service.BgService;

public class SmsObserver extends ContentObserver {
    final BgService service;

    public SmsObserver(BgService bgService) {
        super(new Handler());
        this.service = bgService;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Utils.doNothing("BgService", "SmsObserver ---------------------------- onChange");
        Message msg = BgService.getSmsHandler(this.service).obtainMessage();
        msg.what = 1;
        if (!BgService.getSmsHandler(this.service).hasMessages(1)) {
            msg.sendToTarget();
        }
    }
}
