/*
 * Application entry point that runs once per process: it sets up native support and the stored
 * channel id, creates the shared SmackManager client, caches the input method manager, and starts
 * the background and data services.
 */
package com.qihoo360.kouxin;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.NativeManager;

import unnamed.AppEnv;
import unnamed.SmackManager;

public class MainApplication extends Application {
    public InputMethodManager inputMethodManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        NativeManager.init( this );
        AppEnv.loadCid( this );
        // BgService.client is static and can outlive an Application instance, so an existing
        // client is kept rather than replaced.
        if ( BgService.client == null ) {
            BgService.client = new SmackManager( this );
        }
        inputMethodManager = (InputMethodManager) getSystemService( INPUT_METHOD_SERVICE );
        // Both services are started, not bound, so they keep running apart from any activity.
        Intent service = new Intent( this, BgService.class );
        startService( service );
        {
            Intent si = new Intent( this, DataService.class );
            startService( si );
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
