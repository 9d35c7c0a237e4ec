/*
 * Runnable that hands the service's address-book sync to a worker thread, passing the value the
 * running flag holds at the moment run starts.
 */
package unnamed;

import com.qihoo360.kouxin.service.BgService;

public class BgServiceRunner implements Runnable {
    public boolean running = true;
    final BgService service;

    public BgServiceRunner(BgService bgService) {
        this.service = bgService;
    }

    @Override
    public void run() {
        this.service.syncAddressBook(this.running);
    }
}
