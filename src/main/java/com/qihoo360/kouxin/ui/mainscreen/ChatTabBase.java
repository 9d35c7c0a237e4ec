/*
 * Hosts the chat list in a TabActivity whose only tab indicator is hidden, under a title showing
 * the account nickname and a connection status line. onResume sets the status text and the state
 * field from AppEnv and BgService.client. A ConnectionChangeReceiver, registered in onCreate and
 * unregistered in onDestroy, receives connection-change and logout broadcasts. It and the click
 * listeners reach the status texts, the state and the views through the static accessors at the
 * end of the class.
 */
package com.qihoo360.kouxin.ui.mainscreen;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.singlechat.ChatList;

import unnamed.AppEnv;
import unnamed.AccountPrefs;
import unnamed.UiHelper;
import unnamed.ChatConnectClickListener;
import unnamed.NewChatClickListener;
import unnamed.ConnectionChangeReceiver;
import unnamed.Utils;

public class ChatTabBase extends TabActivity {
    
    private TabHost tabHost = null;
    private LayoutInflater inflater = null;
    private Button newChatButton = null;
    
    private TextView titleView;
    private TextView statusView;
    private RelativeLayout reconnLayout;
    private ConnectionChangeReceiver connectionReceiver = null;
    
    /**
     * Set to 0 when online, 1 when offline and tap-to-reconnect is shown, and 2 while connecting.
     * When the connection is turned off, it keeps its previous value.
     */
    private int state;
    
    /**
     * Despite its field name, this listener is attached to the new-chat button.
     */
    private View.OnClickListener reconnectClickListener = new NewChatClickListener(this);
    
    private String onlineText = "在线";
    private String offlineHintText = "离线，点击重连";
    private String offlineText = "离线";
    private String connectingText = "连接中...";
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK is handled. More than one id in "buddyIds" takes the
        // multi-user branch, and exactly one or none takes the single-chat branch.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                int[] buddyId = data.getIntArrayExtra("buddyIds");
                if (buddyId.length > 1) {
                    Utils.doNothing("ChatTabBase", "start MultiUserChat session");
                } else {
                    Utils.doNothing("ChatTabBase", "start SingleUserChat session");
                }
            }
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        MainTabBase.c = false;

        setContentView(R.layout.dialog_tab);
        
        newChatButton = (Button) findViewById(R.id.btn_new_chat);
        
        titleView = (TextView) findViewById(R.id.dialog_tab_title);
        statusView = (TextView) findViewById(R.id.dialog_tab_title_status);
        reconnLayout = (RelativeLayout) findViewById(R.id.dt_reconn_layout);
        
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tabHost = getTabHost();
        
        int idx = 0;
        UiHelper.addTopTab(this, inflater, tabHost, idx++, getResources().getString(R.string.dialog_listTab), ChatList.class);
        // Hide the tab indicator
        tabHost.getTabWidget().getChildTabViewAt(0).setVisibility(View.GONE);
        
        newChatButton.setOnClickListener(reconnectClickListener);

        // Both the connection-change action and the logout action reach the same receiver.
        IntentFilter filter = new IntentFilter("com.qihoo360.gaoyaguo.connectionchange");
        filter.addAction("com.qihoo360.gaoyaguo.message.logout");
        // The receiver's priority comes from AppEnv.retryCount.
        filter.setPriority(AppEnv.retryCount);
        connectionReceiver = new ConnectionChangeReceiver(this);
        
        // The registration is undone in onDestroy; the null check there covers the case where
        // onCreate did not reach this point.
        registerReceiver(connectionReceiver, filter);
        reconnLayout.setOnClickListener(new ChatConnectClickListener(this));
        
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != connectionReceiver) {
            unregisterReceiver(connectionReceiver);
        }
    }

    //====== When this activity birth, this method calls ======
    @Override
    protected void onResume() {
        super.onResume();
        
        MainTabBase.c = false;
        
        if (AccountPrefs.getInstance(this).isTurnOffAutoRotation()) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        
        String nickName = AccountPrefs.getInstance(this).getNickName();
        titleView.setText(nickName);
        
        // The checks run in order: a connection turned off shows plain offline; a connected and
        // logged-in client shows online; otherwise it shows connecting if BgService has been
        // initialized, or the tap-to-reconnect hint if not.
        if (AppEnv.isConnectionTurnedOff(this)) {
            statusView.setText(offlineText);
        } else {
            if (BgService.client.isConnected() && BgService.client.isLoggedIn()) {
                state = 0;
                statusView.setText(onlineText);
            } else {
                if (BgService.initialized) {
                    state = 2;
                    statusView.setText(connectingText);
                } else {
                    state = 1;
                    statusView.setText(offlineHintText);
                }
            }
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super leaves every key, including back, unhandled by
        // this activity.
        return false;
    }

    /**
     * Static accessors that give the receiver and the click listeners access to this activity's
     * texts, state and views.
     */
    public static String getConnectingText(ChatTabBase owner) {
        return owner.connectingText;
    }

    public static String getOfflineHintText(ChatTabBase owner) {
        return owner.offlineHintText;
    }

    public static String getOfflineText(ChatTabBase owner) {
        return owner.offlineText;
    }

    public static String getOnlineText(ChatTabBase owner) {
        return owner.onlineText;
    }

    public static int getState(ChatTabBase owner) {
        return owner.state;
    }

    public static int setState(ChatTabBase owner, int value) {
        owner.state = value;
        return value;
    }

    public static TextView getStatusView(ChatTabBase owner) {
        return owner.statusView;
    }

    public static TextView getTitleView(ChatTabBase owner) {
        return owner.titleView;
    }
}
