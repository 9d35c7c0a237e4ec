/*
 * On a background thread, calls the service's syncAddressBook(true) when the shared client exists.
 * It returns true in that case and false when the client is null.
 */
package unnamed;

import android.os.AsyncTask;

import com.qihoo360.kouxin.service.BgService;

class UploadTask extends AsyncTask<Void, Void, Boolean> {
    final UploadRunnable owner;

    UploadTask(UploadRunnable owner) {
        this.owner = owner;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        Utils.doNothing("BgService", "onUploadFinished ------------------------------ mSmackManager:" + BgService.client);
        Boolean result = false;
        if (BgService.client != null) {
            owner.service.syncAddressBook(true);
            result = true;
        }
        return result;
    }
}
