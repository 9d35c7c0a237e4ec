/*
 * Uploads the address book off the main thread, passing the fullSync flag straight to the upload
 * call. When the task finishes or is cancelled, it clears the refresh-task slot the service holds
 * for it.
 */
package unnamed;

import android.os.AsyncTask;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;

public class AddressBookSyncTask extends AsyncTask<Void, Void, Boolean> {
    final BgService service;
    final boolean fullSync;

    public AddressBookSyncTask(BgService service, boolean fullSync) {
        this.service = service;
        this.fullSync = fullSync;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        return syncAddressBook(arg0);
    }

    protected Boolean syncAddressBook(Void... arg0) {
        // The service is passed both as the first and as the last argument. The method returns
        // true in every case, so the result handed to finishSync carries no outcome.
        DataService.uploadAddressbook(service, fullSync,
                service);
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishSync(result);
    }

    protected void finishSync(Boolean result) {
        // onCancelled clears the slot the same way, so no ending leaves the service pointing at a
        // task that has ended.
        BgService.setRefreshTask(service, null);
    }

    @Override
    protected void onCancelled() {
        BgService.setRefreshTask(service, null);
    }
}
