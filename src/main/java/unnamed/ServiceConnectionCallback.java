package unnamed;

import com.qihoo360.kouxin.service.BgService;

/**
 * Each stub method forwards to a single service action. Go by the forwarded call, not the method
 * name, to see what a call does.
 */
public class ServiceConnectionCallback extends IBgServiceStub {
    final BgService service;

    public ServiceConnectionCallback(BgService service) {
        this.service = service;
    }

    @Override
    public void start() {
        service.refreshRecommendations(true);
    }

    @Override
    public void stop() {
        BgService.startSmsMonitoring(service);
    }

    @Override
    public void clearPlayingQueue() {
        BgService.releaseResources(service);
    }

    @Override
    public boolean isPlaying() {
        return BgService.refreshRecommendedBuddies(service);
    }

    @Override
    public void playPending() {
        BgService.startLoadSms(service);
    }
}
