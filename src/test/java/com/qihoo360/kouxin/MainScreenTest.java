package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.BuddyTabBase;
import com.qihoo360.kouxin.ui.mainscreen.ChatTabBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.ui.singlechat.ChatList;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.ChatDataStore;
import unnamed.MessageColumns;
import unnamed.MessageRecord;
import unnamed.ThreadContract;

@RunWith(AppRunner.class)
public class MainScreenTest {
    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    private MainTabBase signedIn(Intent intent) throws Exception {
        return signedIn(intent, AppHarness.newAccount("Me"));
    }

    private MainTabBase signedIn(Intent intent, AppHarness.Account me) throws Exception {
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
        return AppHarness.open(MainTabBase.class, intent);
    }

    private static Activity tab(TabActivity host) {
        return host.getLocalActivityManager().getCurrentActivity();
    }

    @Test
    public void theMainScreenOpensOnItsFourTabsAndSwitches() throws Exception {
        MainTabBase main = signedIn(new Intent());
        Class<?>[] tabs = {ChatTabBase.class, BuddyTabBase.class, DialerPad.class, SettingsMain.class};
        for (int i = tabs.length - 1; i >= 0; i--) {
            main.tabHost.setCurrentTab(i);
            assertEquals(tabs[i], tab(main).getClass());
        }
        assertTrue(tab((TabActivity) tab(main)) instanceof ChatList);
    }

    @Test
    public void notificationsOpenTheirChatOrTheBuddyTab() throws Exception {
        MainTabBase main = signedIn(new Intent("com.qihoo360.kouxin.ACTION_SHOW_BUDDY_LIST"));
        assertEquals(BuddyTabBase.class, tab(main).getClass());

        AppHarness.deliver(main, new Intent("com.qihoo360.kouxin.START_CHAT_BY_THREAD_ID")
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", "13900001111"));
        assertEquals(ChatTabBase.class, tab(main).getClass());
        SingleChatDetail chat = (SingleChatDetail) AppHarness.next();
        assertEquals("13900001111", SingleChatDetail.getPhoneNumber(chat));
    }

    @Test
    public void theChatListShowsThreadsNewestFirstWithUnreadCountsAndOpensOne() throws Exception {
        MainTabBase main = signedIn(new Intent());
        store("13900000001", "older", 1000);
        store("13900000002", "newer", 2000);
        store("13900000002", "newest", 3000);
        ChatList list = (ChatList) tab((TabActivity) tab(main));
        ListView rows = list.findViewById(R.id.single_dialog);
        AppHarness.waitFor("two threads", 5000, () -> rows.getAdapter().getCount() == 2);
        android.view.View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("newest", text(first, R.id.recent_content));
        assertEquals("2", text(first, R.id.tv_new_chat_num));
        assertEquals("older", text(rows.getAdapter().getView(1, null, rows), R.id.recent_content));

        rows.performItemClick(first, 0, rows.getAdapter().getItemId(0));
        SingleChatDetail chat = (SingleChatDetail) AppHarness.next();
        assertEquals("13900000002", SingleChatDetail.getPhoneNumber(chat));
    }

    @Test
    public void aThreadsMenuDeletesItWithItsMessagesCallsAndInvites() throws Exception {
        MainTabBase main = signedIn(new Intent());
        store("13900000003", "to delete", 1000);
        ChatList list = (ChatList) tab((TabActivity) tab(main));
        ListView rows = list.findViewById(R.id.single_dialog);
        AppHarness.waitFor("the thread", 5000, () -> rows.getAdapter().getCount() == 1);

        AppHarness.choose(rows, 0, list.getString(R.string.recentCalls_callNumber, "13900000003"));
        Intent call = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());

        AppHarness.choose(rows, 0, list.getString(R.string.invite_buddy_title));
        AppHarness.answerDialog(true);
        assertEquals("13900000003", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());

        AppHarness.choose(rows, 0, list.getString(R.string.delete_thread));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the thread gone", 5000, () -> rows.getAdapter().getCount() == 0);
        assertEquals(0, AppHarness.count(MessageColumns.CONTENT_URI) + AppHarness.count(ThreadContract.CONTENT_URI));
    }

    @Test
    public void theChatTabShowsTheConnectionAndReconnectsWhenTheNetworkReturns() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me"), buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        MainTabBase main = signedIn(new Intent(), me);
        TextView status = tab(main).findViewById(R.id.dialog_tab_title_status);
        AppHarness.waitFor("online", 5000, () -> status.getText().toString().equals("在线"));
        // Once the login's task has ended, the return of the network reconnects the same connection.
        AppHarness.waitFor("the login's task to end", 15000, () -> !BgService.initialized);
        XMPPConnection connection = BgService.client.getConnection();
        XMPPConnection other = AppHarness.client(buddy, "kouxin");
        try {
            network(false);
            AppHarness.waitFor("offline", 10000, () -> status.getText().toString().equals("离线，点击重连"));
            ChatTest.send(other, me, "601", "msg", "离线消息一");
            network(true);
            AppHarness.waitFor("online again", 20000, () -> status.getText().toString().equals("在线")
                    && BgService.client.isConnected());
            assertSame(connection, BgService.client.getConnection());
            ChatTest.send(other, me, "602", "msg", "after");
            AppHarness.waitFor("both texts stored", 10000, () -> AppHarness.count(MessageColumns.CONTENT_URI) == 2);
        } finally {
            other.disconnect();
        }
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) AppHarness.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        AppHarness.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up));
    }

    private static void store(String phone, String body, long time) {
        MessageRecord m = new MessageRecord();
        m.phoneNumber = phone;
        m.body = body;
        m.time = time;
        m.read = 0;
        m.receivedType = 1;
        ChatDataStore.addMessage(AppHarness.app().getContentResolver(), m);
    }

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
