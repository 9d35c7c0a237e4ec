/*
 * Each run creates and executes a new UploadTask, so the sync happens off the posting thread.
 */
package unnamed;

import com.qihoo360.kouxin.service.BgService;

public class UploadRunnable implements Runnable {
    final BgService service;

    public UploadRunnable(BgService service) {
        this.service = service;
    }

    @Override
    public void run() {
        new UploadTask(this).execute();
    }
}
