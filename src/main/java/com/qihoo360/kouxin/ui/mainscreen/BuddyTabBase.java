/*
 * Hosts the contacts screen as a TabActivity with three top tabs, each built by UiHelper.addTopTab
 * around one activity class, and opens on the first tab. On every resume it locks the screen to
 * portrait when the account prefs turn auto-rotation off, and otherwise lets the system choose the
 * orientation.
 */
package com.qihoo360.kouxin.ui.mainscreen;

import android.app.TabActivity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.TabHost;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

import unnamed.AccountPrefs;
import unnamed.UiHelper;

/**
 * 好友Tab类
 *
 */
public class BuddyTabBase extends TabActivity {
    /* TabHost对象 */
    private TabHost tabHost; 
    private LayoutInflater inflater;
    
    public BuddyTabBase() {
        super();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddybase);
        
        MainTabBase.c = false;
        
        inflater = (LayoutInflater) this
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabHost = getTabHost();
        
        // The index passed with each tab is 0, 1 and 2, matching the order the tabs are added.
        UiHelper.addTopTab(this, inflater, tabHost, 0, getResources().getString(R.string.contactTab1), BuddyList.class);
        UiHelper.addTopTab(this, inflater, tabHost, 1, getResources().getString(R.string.contactTab2), ContactsListActivity.class);
        UiHelper.addTopTab(this, inflater, tabHost, 2, getResources().getString(R.string.contactTab3), BuddyInviteEntrypoint.class);
        
        tabHost.setCurrentTab(0);
    }


    //====== When this activity birth, this method calls ======
    @Override
    protected void onResume() {
        super.onResume();
        
        MainTabBase.c = false;
        
        // Checked on every resume, so a change to the preference takes effect the next time this
        // screen comes to the front.
        if (AccountPrefs.getInstance(this).isTurnOffAutoRotation()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super leaves every key unhandled here, including back.
        return false;
    }
}
