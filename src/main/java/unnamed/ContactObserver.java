/*
 * Watches a content source. On each change, if an address-book upload is needed and the
 * data-manage operation type is not 3, it reschedules the service's recommend-refresh runnable 5
 * seconds ahead.
 */
package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;
import com.qihoo360.kouxin.service.BgService;

public class ContactObserver extends ContentObserver {
    final BgService service;

    public ContactObserver(BgService service, Handler handler) {
        super(handler);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        Utils.doNothing("BgService", "contact DB changed!");
        if (AccountPrefs.getInstance(service).isNeedUploadAddressbook()
                && DataManageActivity.getOperationType() != 3) {
            Utils.doNothing("BgService", "uploading addressbook...");
            // Pending posts are removed before the new one, so a burst of changes within 5000 ms
            // leads to one run, 5 seconds after the last change.
            BgService.getMainHandler(service).removeCallbacks(BgService.getRecommendRefreshRunnable(service));
            BgService.getRecommendRefreshRunnable(service).running = true;
            BgService.getMainHandler(service).postDelayed(BgService.getRecommendRefreshRunnable(service), 5000L);
        }
    }
}
