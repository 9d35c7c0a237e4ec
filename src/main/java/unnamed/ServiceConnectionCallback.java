/*
 * Maps each stub method onto one service operation and keeps no state of its own. The stub's
 * method names do not describe what runs: for example, isPlaying returns the outcome of loading
 * recommended buddies, and stop initializes the SMS monitor.
 */
package unnamed;

import com.qihoo360.kouxin.service.BgService;

public class ServiceConnectionCallback extends IBgServiceStub {
    final BgService service;

    public ServiceConnectionCallback(BgService service) {
        this.service = service;
    }

    @Override
    public void start() {
        service.syncAddressBook(true);
    }

    @Override
    public void stop() {
        BgService.initSmsMonitor(service);
    }

    @Override
    public void clearPlayingQueue() {
        BgService.releaseSmsMonitor(service);
    }

    @Override
    public boolean isPlaying() {
        return BgService.loadRecommendedBuddies(service);
    }

    @Override
    public void playPending() {
        BgService.loadSms(service);
    }
}
