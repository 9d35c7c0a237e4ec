package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.ChatList;

import unnamed.AppEnv;
import unnamed.ChatDataStore;
import unnamed.MessageColumns;
import unnamed.MessageRecord;

@RunWith(AppRunner.class)
public class BackgroundTest {
    private AppHarness.Account me;

    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    private void signedIn() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("the SMS receiver", 10000, () -> !shadowOf(AppHarness.app())
                .getReceiversForIntent(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)).isEmpty());
    }

    /** An SMS-DELIVER PDU as the radio hands it on: no service centre, UCS-2 text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        b.write(0x04);
        b.write(from.length());
        b.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            b.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        b.write(0);
        b.write(0x08);
        b.writeBytes(new byte[] {0x62, 0x21, 0x51, 0x01, 0x00, 0x00, 0x00});
        byte[] ud = text.getBytes(StandardCharsets.UTF_16BE);
        b.write(ud.length);
        b.writeBytes(ud);
        return b.toByteArray();
    }

    /** The phone's ordered SMS broadcast; returns how many receivers of normal priority got it. */
    private static int receive(String from, String text) {
        AtomicInteger after = new AtomicInteger();
        BroadcastReceiver later = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                after.incrementAndGet();
            }
        };
        AppHarness.app().registerReceiver(later, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu(from, text)}).putExtra("format", "3gpp");
        AppHarness.app().sendOrderedBroadcast(sms, null);
        AppHarness.waitFor("the broadcast", 1000, () -> true);
        AppHarness.app().unregisterReceiver(later);
        return after.get();
    }

    private static MessageRecord lastMessage(String phone) {
        try (Cursor c = AppHarness.app().getContentResolver().query(MessageColumns.CONTENT_URI, null,
                "phone_number = ?", new String[] {phone}, "_id")) {
            return c.moveToLast() ? ChatDataStore.readMessage(c) : null;
        }
    }

    private static Notification notification() {
        NotificationManager nm = (NotificationManager) AppHarness.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
    }

    @Test
    public void inChatModeAnIncomingSmsIsTakenIntoItsChatAndNotifiedWithTheSoundSwitch() throws Exception {
        AppEnv.saveMessageMode(AppHarness.app(), 1);
        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putBoolean("sound_notify_for_new_message", false).commit();
        signedIn();
        assertEquals(0, receive("13912345678", "你好，晚上见"));
        AppHarness.waitFor("the notification", 10000, () -> notification() != null);
        MessageRecord m = lastMessage("13912345678");
        assertEquals("你好，晚上见", m.body);
        assertEquals(1, m.receivedType);
        assertEquals(0, m.read);
        assertEquals(0, notification().defaults & Notification.DEFAULT_SOUND);
        try (Cursor c = AppHarness.app().getContentResolver().query(Telephony.Sms.Inbox.CONTENT_URI, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }

        PreferenceManager.getDefaultSharedPreferences(AppHarness.app()).edit().putBoolean("sound_notify_for_new_message", true).commit();
        receive("13912345678", "好的");
        AppHarness.waitFor("the second", 10000, () -> notification().tickerText.toString().contains("好的"));
        assertEquals(Notification.DEFAULT_SOUND, notification().defaults & Notification.DEFAULT_SOUND);
    }

    @Test
    public void inSmsModeTheSmsIsLeftToThePhonesAppAndMirroredReadWithoutANotification() throws Exception {
        signedIn();
        assertEquals(1, receive("13912345678", "你好"));
        ContentValues v = new ContentValues();
        v.put("address", "13912345678");
        v.put("body", "你好");
        v.put("date", System.currentTimeMillis());
        v.put("type", 1);
        AppHarness.app().getContentResolver().insert(Telephony.Sms.Inbox.CONTENT_URI, v);
        AppHarness.waitFor("the mirror", 10000, () -> lastMessage("13912345678") != null);
        assertEquals(1, lastMessage("13912345678").read);
        assertNull(notification());
    }

    private static void stored(String address, String body, long age, int type) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("body", body);
        v.put("date", System.currentTimeMillis() - age);
        v.put("type", type);
        v.put("read", 1);
        AppHarness.app().getContentResolver().insert(Telephony.Sms.CONTENT_URI, v);
    }

    @Test
    public void theLastTwoWeeksOfSmsAreImportedAtTheFirstStartAndDeletingTheChatDeletesThem() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        long day = 86400000L;
        stored("13912345678", "old news", 20 * day, 1);
        stored("13912345678", "see you", 2 * day, 1);
        stored("13912345678", "ok", day, 2);
        stored("13700001111", "hello", day, 1);
        AppHarness.startServices();
        AppHarness.waitFor("the import", 10000, () -> lastMessage("13700001111") != null);
        assertEquals("ok", lastMessage("13912345678").body);
        assertEquals(2, lastMessage("13912345678").receivedType);
        try (Cursor c = AppHarness.app().getContentResolver().query(MessageColumns.CONTENT_URI, null,
                "phone_number = ?", new String[] {"13912345678"}, null)) {
            assertEquals(2, c.getCount());
        }

        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        ChatList list = (ChatList) ((TabActivity) main.getLocalActivityManager().getCurrentActivity())
                .getLocalActivityManager().getCurrentActivity();
        ListView rows = list.findViewById(R.id.single_dialog);
        AppHarness.waitFor("two threads", 5000, () -> rows.getAdapter().getCount() == 2);
        int row = "ok".equals(((TextView) rows.getChildAt(0).findViewById(R.id.recent_content)).getText().toString()) ? 0 : 1;
        AppHarness.choose(rows, row, list.getString(R.string.delete_thread));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("one thread", 5000, () -> rows.getAdapter().getCount() == 1);
        try (Cursor c = AppHarness.app().getContentResolver().query(Telephony.Sms.CONTENT_URI, null,
                "address = ?", new String[] {"13912345678"}, null)) {
            assertEquals(1, c.getCount());
        }
    }

    /** The phone's report on an SMS the app sent, with its result code. */
    private static String report(String action, int code) {
        AppHarness.app().sendOrderedBroadcast(new Intent(action), null, null, null, code, null, null);
        AppHarness.waitFor("the report", 1000, () -> true);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theRecommendationsShowWhetherAnSmsWasSentAndDelivered() throws Exception {
        signedIn();
        AppHarness.open(BuddyRecommend.class, new Intent());
        assertEquals("短信已发送", report("com.qihoo360.gaoyaguo.SENT_SMS_ACTION", Activity.RESULT_OK));
        assertEquals("短信发送失败，请检查手机信号是否正常", report("com.qihoo360.gaoyaguo.SENT_SMS_ACTION", SmsManager.RESULT_ERROR_RADIO_OFF));
        assertEquals("对方已收到", report("com.qihoo360.gaoyaguo.DELIVERED_SMS_ACTION", Activity.RESULT_OK));
    }

    @Test
    public void afterABootTheServicesOfAnActivatedAccountStartAndLogIn() throws Exception {
        while (shadowOf(AppHarness.app()).getNextStartedService() != null) {
        }
        AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHarness.waitFor("the boot", 1000, () -> true);
        assertNull(shadowOf(AppHarness.app()).peekNextStartedService());

        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHarness.waitFor("the boot", 1000, () -> true);
        assertEquals(BgService.class.getName(), shadowOf(AppHarness.app()).peekNextStartedService().getComponent().getClassName());
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
    }

    /** The statistics the stand-in got last from the user, decrypted. */
    private String posted() {
        try {
            return AppHarness.standIn("stats?jid=" + me.jid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theUsageCountsArePostedEncryptedAtTheNextLogin() throws Exception {
        signedIn();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn() && AppEnv.shown);
        // The query carries the password, which the user changed to one that needs encoding.
        AppHarness.changePassword(me, "pass+word&1");
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        main.tabHost.setCurrentTab(2);
        DialerPad dialer = (DialerPad) main.getLocalActivityManager().getCurrentActivity();
        dialer.findViewById(R.id.one).performClick();
        dialer.findViewById(R.id.btn_dial).performClick();
        // The next login: offline mode on, then off again.
        main.tabHost.setCurrentTab(3);
        TextView offline = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.settings_offline_mode);
        AppHarness.tap(offline);
        AppHarness.answerDialog(true);
        AppHarness.waitFor("offline", 10000, () -> !BgService.client.isLoggedIn());
        AppHarness.tap(offline);
        AppHarness.waitFor("the statistics", 20000, () -> !posted().isEmpty());
        String report = posted();
        assertTrue(report, report.contains("|jid:" + me.jid.substring(0, 6) + "|") && report.contains("|30002:1|"));
    }
}
