package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyList;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.ChatDataStore;
import unnamed.MessageColumns;

@RunWith(AppRunner.class)
public class ChatTest {
    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    @Test
    public void textFromTheChatScreenReachesTheBuddyAndTurnsSent() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.Account buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        XMPPConnection other = AppHarness.client(buddy, "kouxin");
        PacketCollector inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));

        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("the buddy", 20000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile));

        Intent open = new Intent(AppHarness.app(), SingleChatDetail.class)
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", buddy.mobile);
        SingleChatDetail chat = AppHarness.open(SingleChatDetail.class, open);
        ((EditText) chat.findViewById(R.id.dd_et_input)).setText("hello there");
        ((Button) chat.findViewById(R.id.dd_btn_send)).performClick();

        Message got = (Message) inbox.nextResult(10000);
        assertNotNull(got);
        assertEquals("hello there", got.getBody());
        AppHarness.waitFor("the sent mark", 10000, () -> {
            Cursor c = chat.getContentResolver().query(MessageColumns.CONTENT_URI,
                    new String[] {"outgoing_status"}, "body=?", new String[] {"hello there"}, null);
            try {
                return c.moveToFirst() && c.getInt(0) == 2;
            } finally {
                c.close();
            }
        });
        other.disconnect();
    }

    @Test
    public void messageFromTheBuddyIsStoredShownAndNotifiedOutsideItsChat() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.Account buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("the buddy", 20000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile));
        XMPPConnection other = AppHarness.client(buddy, "kouxin");

        Intent open = new Intent(AppHarness.app(), SingleChatDetail.class)
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", buddy.mobile);
        SingleChatDetail chat = AppHarness.open(SingleChatDetail.class, open);
        ListView list = chat.findViewById(R.id.dialog_dd_detail);
        send(other, me, 501, "first");
        AppHarness.waitFor("the message in the open chat", 10000, () -> list.getAdapter().getCount() == 1);
        assertEquals("first", ChatDataStore.readMessage((Cursor) list.getAdapter().getItem(0)).body);
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        AppHarness.close(chat);
        send(other, me, 502, "second");
        AppHarness.waitFor("the notification", 10000, () -> shadowOf(nm).size() == 1);
        other.disconnect();
    }

    @Test
    public void theBuddysPresenceShowsOnItsRow() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.Account buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("the buddy", 20000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile));
        BuddyList buddies = AppHarness.open(BuddyList.class, new Intent());
        BaseAdapter rows = BuddyList.getSectionAdapter(buddies);
        AppHarness.waitFor("the buddy's row", 10000, () -> rows.getCount() == 1);

        XMPPConnection other = AppHarness.client(buddy, "kouxin");
        AppHarness.waitFor("online", 10000, () -> onlineIcon(rows) == View.VISIBLE);
        other.disconnect();
        AppHarness.waitFor("offline", 10000, () -> onlineIcon(rows) == View.INVISIBLE);
    }

    private static int onlineIcon(BaseAdapter rows) {
        View row = rows.getView(0, null, new ListView(AppHarness.app()));
        return row.findViewById(R.id.iv_on_off_line).getVisibility();
    }

    private static void send(XMPPConnection from, AppHarness.Account to, int id, String text) {
        Message m = new Message(to.jid + "@chat.example", Message.Type.chat);
        m.setPacketID(String.valueOf(id));
        m.setProperty("msgType", "msg");
        m.setBody(text);
        from.sendPacket(m);
    }
}
