package com.qihoo360.kouxin.support;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import unnamed.AccountPrefs;
import unnamed.ActivityFinishReceiver;

/**
 * Base of the app's screens: each closes when the account is kicked off, and follows the
 * rotation-lock setting.
 */
public class ActivityBase extends Activity {
    private ActivityFinishReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finishReceiver = new ActivityFinishReceiver(this);
        registerReceiver(finishReceiver, new IntentFilter("com.qihoo360.gaoyaguo.kickoffdlg"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AccountPrefs.getInstance(this).isTurnOffAutoRotation()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(finishReceiver);
    }
}
