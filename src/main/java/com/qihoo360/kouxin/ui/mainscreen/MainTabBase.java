package com.qihoo360.kouxin.ui.mainscreen;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.ui.groupchat.GroupChatDialog;
import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.AccountPrefs;
import unnamed.ConfirmDialog;
import unnamed.InitSmsReceiver;
import unnamed.MainTabCancelListener;
import unnamed.MucEventReceiver;
import unnamed.MutableButtonDialog;
import unnamed.PhoneBoundReceiver;
import unnamed.SmsRegisterCallback;
import unnamed.UpdateDownloadListener;
import unnamed.UpdateDownloadTask;
import unnamed.UpdateInfo;

/**
 * The main screen: the chats, buddies, dialer and settings tabs. It opens the chat or tab that a
 * notification names, and the dialer for a number dialled from elsewhere.
 */
public class MainTabBase extends TabActivity implements TabHost.OnTabChangeListener {
    public static boolean c = false;
    public static boolean tabChanged = false;
    public static boolean dialerPending = false;
    public static boolean hasNewBuddy = false;
    public static boolean shouldRefresh = false;

    public TabHost tabHost;
    private UpdateDownloadTask downloadTask = null;
    private InitSmsReceiver initSmsReceiver;
    private PhoneBoundReceiver phoneBoundReceiver;
    private MucEventReceiver mucEventReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tab);
        tabHost = getTabHost();
        addTab(R.string.main_tab_chat, 0, ChatTabBase.class);
        addTab(R.string.main_tab_buddy, 0, BuddyTabBase.class);
        addTab(R.string.main_tab_dialer, R.drawable.tab_dialer_close, DialerPad.class).setId(R.id.main_tab_item_dialer);
        addTab(R.string.main_tab_settings, 0, SettingsMain.class);
        tabHost.setOnTabChangedListener(this);

        initSmsReceiver = new InitSmsReceiver(this);
        registerReceiver(initSmsReceiver, new IntentFilter("com.qihoo360.gaoyaguo.INIT_SMS"));
        phoneBoundReceiver = new PhoneBoundReceiver(this);
        registerReceiver(phoneBoundReceiver, new IntentFilter("com.qihoo360.gaoyaguo.kickoffdlg"));
        mucEventReceiver = new MucEventReceiver(this);
        IntentFilter mucFilter = new IntentFilter("com.qihoo360.kouxin.muc.invite_received");
        mucFilter.addAction("com.qihoo360.kouxin.muc.groupchat_started");
        registerReceiver(mucEventReceiver, mucFilter);

        handleIntent(getIntent());
        warnUpdate();
    }

    private View addTab(int title, int icon, Class content) {
        View indicator = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        ((TextView) indicator.findViewById(R.id.name)).setText(title);
        ImageView iconView = (ImageView) indicator.findViewById(R.id.iv_tab_item_icon);
        if (icon != 0) {
            iconView.setImageResource(icon);
        } else {
            iconView.setVisibility(View.GONE);
        }
        tabHost.addTab(tabHost.newTabSpec(getString(title)).setIndicator(indicator)
                .setContent(new Intent(this, content)));
        return indicator;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        String action = intent.getAction();
        if ("com.qihoo360.kouxin.START_CHAT_BY_THREAD_ID".equals(action)) {
            tabHost.setCurrentTab(0);
            Intent chat = new Intent(this, SingleChatDetail.class);
            chat.putExtras(intent);
            startActivity(chat);
        } else if ("com.qihoo360.kouxin.ACTION_SHOW_BUDDY_LIST".equals(action)) {
            hasNewBuddy = true;
            tabHost.setCurrentTab(1);
        } else if (Intent.ACTION_DIAL.equals(action) || Intent.ACTION_VIEW.equals(action)
                || Intent.ACTION_CALL_BUTTON.equals(action) || "com.qihoo.ecooker.action.DIAL".equals(action)) {
            dialerPending = true;
            tabHost.setCurrentTab(2);
        }
    }

    /** Offers a newer version that the daily check found, at most once a day. */
    private void warnUpdate() {
        AccountPrefs prefs = AccountPrefs.getInstance(this);
        UpdateInfo info = prefs.getAppUpdateInfo();
        if (!TextUtils.isEmpty(info.version) && System.currentTimeMillis() - prefs.getLastWarnUpdate() > 86400000L) {
            prefs.setLastWarnUpdate(System.currentTimeMillis());
            new AlertDialog.Builder(this).setTitle("发现新版本 " + info.version).setMessage(info.tips)
                    .setPositiveButton("立即更新", new UpdateDownloadListener(this))
                    .setNegativeButton("以后再说", new MainTabCancelListener(this)).show();
        }
    }

    public void onTabChanged(String tabId) {
        tabChanged = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ConfirmDialog exit = new ConfirmDialog(this, 4);
            exit.setOnDismissListener(new DialogInterface.OnDismissListener() {
                public void onDismiss(DialogInterface dialog) {
                    if (((ConfirmDialog) dialog).confirmed) {
                        finish();
                    }
                }
            });
            exit.show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(initSmsReceiver);
        unregisterReceiver(phoneBoundReceiver);
        unregisterReceiver(mucEventReceiver);
        super.onDestroy();
    }

    /** A group chat invitation opens the group chat screen. */
    public void handleMucInvite(Intent intent) {
        Intent groupChat = new Intent(this, GroupChatDialog.class);
        groupChat.putExtras(intent);
        startActivity(groupChat);
    }

    /** The SMS import is done: the chats tab shows them. */
    public static void onInitSmsFinished(MainTabBase tab) {
        tab.tabHost.setCurrentTab(0);
    }

    public static void showAlert(MainTabBase tab, String title, String message) {
        new MutableButtonDialog(tab, 0, title, message, null, null, new SmsRegisterCallback(tab)).show();
    }

    public static UpdateDownloadTask getDownloadTask(MainTabBase tab) {
        return tab.downloadTask;
    }

    public static UpdateDownloadTask setDownloadTask(MainTabBase tab, UpdateDownloadTask task) {
        tab.downloadTask = task;
        return task;
    }
}
