package com.qihoo360.kouxin.support;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.AbsListView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.CacheEntry;
import unnamed.ImageLoaderThread;
import unnamed.ImageSetHandler;
import unnamed.LoadRequest;
import unnamed.PhotoChangedReceiver;

/**
 * Base of the list screens that show avatars. The adapters queue LoadRequests on imageLoader;
 * whenever the list lies still, one loading pass runs and the loaded bitmaps, kept in imageCache
 * by phone number, are set on the rows by uiHandler. A fling pauses the loading.
 */
public class ActivityImagePoolBase extends Activity implements AbsListView.OnScrollListener {
    public static final Map<String, CacheEntry> imageCache = new ConcurrentHashMap<String, CacheEntry>();

    public CopyOnWriteArraySet<LoadRequest> pendingRequests = new CopyOnWriteArraySet<LoadRequest>();
    public ImageLoaderThread imageLoader;
    public Handler loaderHandler;
    public Handler uiHandler;
    /** 2 stops loading (fling, or the screen is gone); 0 lets it run. */
    public int loadState = 0;
    protected int scrollState = SCROLL_STATE_IDLE;
    private PhotoChangedReceiver photoChangedReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHandler = new ImageSetHandler(this);
        photoChangedReceiver = new PhotoChangedReceiver(this);
        registerReceiver(photoChangedReceiver, new IntentFilter("com.qihoo360.gaoyaguo.buddyphotochanged"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadState = 2;
        unregisterReceiver(photoChangedReceiver);
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollState == SCROLL_STATE_IDLE) {
            startLoading();
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
        loadState = scrollState == SCROLL_STATE_FLING ? 2 : 0;
        if (scrollState == SCROLL_STATE_IDLE) {
            startLoading();
        }
    }

    private void startLoading() {
        Handler handler = loaderHandler;
        if (handler != null && !pendingRequests.isEmpty()) {
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
    }
}
