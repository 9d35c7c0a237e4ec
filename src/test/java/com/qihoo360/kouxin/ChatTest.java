package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyList;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.ChatDataStore;
import unnamed.MessageColumns;
import unnamed.MessageRecord;

@RunWith(AppRunner.class)
public class ChatTest extends BuddyChatBase {
    private SingleChatDetail chat;

    private SingleChatDetail openChat(String phone) {
        chat = AppHarness.open(SingleChatDetail.class, new Intent(AppHarness.app(), SingleChatDetail.class)
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phone));
        return chat;
    }

    private void type(String text) {
        ((EditText) chat.findViewById(R.id.dd_et_input)).setText(text);
        chat.findViewById(R.id.dd_btn_send).performClick();
    }

    private ListView rows() {
        return chat.findViewById(R.id.dialog_dd_detail);
    }

    private static int outgoingStatus(String body) {
        try (Cursor c = AppHarness.app().getContentResolver().query(MessageColumns.CONTENT_URI,
                new String[] {"outgoing_status"}, "body=?", new String[] {body}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -99;
        }
    }

    private Message received() {
        Message m = (Message) inbox.nextResult(10000);
        assertNotNull(m);
        return m;
    }

    static void send(XMPPConnection from, AppHarness.Account to, String id, String type, String text) {
        Message m = new Message(to.jid + "@chat.example", Message.Type.chat);
        m.setPacketID(id);
        m.setProperty("msgType", type);
        m.setBody(text);
        from.sendPacket(m);
    }

    @Test
    public void textsReachTheBuddyTurnSentThenDeliveredAndAnEmptyOneIsNotSent() throws Exception {
        buddies(false);
        openChat(buddy.mobile);
        type("");
        type("one");
        type("two");
        assertEquals("one", received().getBody());
        Message two = received();
        assertEquals("two", two.getBody());
        AppHarness.waitFor("two rows", 5000, () -> rows().getAdapter().getCount() == 2);
        AppHarness.waitFor("the sent marks", 10000, () -> outgoingStatus("one") == 2 && outgoingStatus("two") == 2);

        send(other, me, two.getPacketID(), "ack", "");
        AppHarness.waitFor("the delivered mark", 10000, () -> "已送达".equals(((TextView) rows().getAdapter()
                .getView(1, null, rows()).findViewById(R.id.sdd_sendstate_left)).getText().toString()));
        assertEquals(3, outgoingStatus("two"));
    }

    @Test
    public void aTextWrittenOfflineIsSentWhenTheConnectionReturns() throws Exception {
        buddies(false);
        openChat(buddy.mobile);
        MainScreenTest.network(false);
        AppHarness.waitFor("offline", 10000, () -> !BgService.client.isConnected());
        type("No signal here, will text later");
        assertEquals(0, outgoingStatus("No signal here, will text later"));

        MainScreenTest.network(true);
        assertEquals("No signal here, will text later", received().getBody());
        AppHarness.waitFor("the sent mark", 10000, () -> outgoingStatus("No signal here, will text later") == 2);
    }

    @Test
    public void messagesFromTheBuddyAreStoredShownAndNotifiedOutsideItsChat() throws Exception {
        buddies(false);
        openChat(buddy.mobile);
        send(other, me, "501", "msg", "first");
        send(other, me, "502", "qmsg", "second");
        AppHarness.waitFor("the messages in the open chat", 10000, () -> rows().getAdapter().getCount() == 2);
        assertEquals("second", ChatDataStore.readMessage((Cursor) rows().getAdapter().getItem(1)).body);
        NotificationManager nm = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).size());

        AppHarness.close(chat);
        send(other, me, "503", "msg", "third");
        AppHarness.waitFor("the notification", 10000, () -> shadowOf(nm).size() == 1);
    }

    @Test
    public void theBuddysPresenceShowsOnItsRow() throws Exception {
        buddies(false);
        other.disconnect();
        other = null;
        BuddyList buddies = AppHarness.open(BuddyList.class, new Intent());
        BaseAdapter rows = BuddyList.getSectionAdapter(buddies);
        AppHarness.waitFor("the buddy's row", 10000, () -> rows.getCount() == 1);
        AppHarness.waitFor("offline", 10000, () -> onlineIcon(rows) == View.INVISIBLE);

        other = AppHarness.client(buddy, "kouxin");
        AppHarness.waitFor("online", 10000, () -> onlineIcon(rows) == View.VISIBLE);
        other.disconnect();
        other = null;
        AppHarness.waitFor("offline again", 10000, () -> onlineIcon(rows) == View.INVISIBLE);
    }

    private static int onlineIcon(BaseAdapter rows) {
        View row = rows.getView(0, null, new ListView(AppHarness.app()));
        return row.findViewById(R.id.iv_on_off_line).getVisibility();
    }

    @Test
    public void aPickedSmileyGoesIntoTheText() throws Exception {
        buddies(false);
        openChat(buddy.mobile);
        ((EditText) chat.findViewById(R.id.dd_et_input)).setText("hi ");
        chat.findViewById(R.id.chattype_switch).performClick();
        GridView smileys = ShadowDialog.getLatestDialog().findViewById(R.id.sf_gv);
        smileys.performItemClick(null, 1, 1);
        AppHarness.waitFor("the smiley", 1000, () -> true);
        assertEquals("hi [大笑]", ((EditText) chat.findViewById(R.id.dd_et_input)).getText().toString());
        chat.findViewById(R.id.dd_btn_send).performClick();
        assertEquals("hi [大笑]", received().getBody());
    }

    @Test
    public void aFailedMessageIsResentByATap() throws Exception {
        buddies(false);
        MessageRecord failed = new MessageRecord();
        failed.phoneNumber = buddy.mobile;
        failed.senderId = ChatDataStore.buddyCache.get(buddy.mobile).id;
        failed.body = "again";
        failed.receivedType = 2;
        failed.outgoingStatus = -1;
        failed.time = System.currentTimeMillis();
        failed.msgIdInSendDb = 4242;
        ChatDataStore.addMessage(AppHarness.app().getContentResolver(), failed);
        openChat(buddy.mobile);
        ListView list = rows();
        AppHarness.waitFor("the failed row", 5000, () -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));

        assertEquals("again", received().getBody());
        AppHarness.waitFor("the sent mark", 10000, () -> outgoingStatus("again") == 2);
    }

    @Test
    public void aMessageIsCopiedAndDeleted() throws Exception {
        buddies(false);
        openChat(buddy.mobile);
        type("keep me");
        received();
        ListView list = rows();
        AppHarness.waitFor("the row", 5000, () -> list.getChildCount() == 1);

        AppHarness.choose(list, 0, chat.getString(R.string.copy_content));
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("keep me", String.valueOf(clip.getText()));

        AppHarness.choose(list, 0, chat.getString(R.string.delete_title));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the row gone", 5000, () -> list.getAdapter().getCount() == 0);
        assertEquals(-99, outgoingStatus("keep me"));
    }

    @Test
    public void aNumberThatIsNoBuddyGetsTheTextBySms() throws Exception {
        buddies(false);
        openChat("13911112222");
        type("by sms");
        SmsManager sms = SmsManager.getDefault();
        assertEquals("13911112222", shadowOf(sms).getLastSentMultipartTextMessageParams().getDestinationAddress());
        assertEquals("by sms", String.join("", shadowOf(sms).getLastSentMultipartTextMessageParams().getParts()));
        assertNull(inbox.nextResult(500));
    }
}
