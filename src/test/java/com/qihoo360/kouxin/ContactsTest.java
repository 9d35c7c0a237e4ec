package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.kouxin.addressbook.ui.CallsLogDetail;
import com.qihoo360.kouxin.addressbook.ui.ContactDetail;
import com.qihoo360.kouxin.addressbook.ui.ContactsListActivity;
import com.qihoo360.kouxin.addressbook.ui.DialerPad;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;
import com.qihoo360.kouxin.addressbook.ui.view.LetterListView;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.ContactProfile;

@RunWith(AppRunner.class)
public class ContactsTest {
    private AppHarness.Account me;

    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    /** Signed in, with four contacts in the phone, two of them with Chinese names, and three calls. */
    private MainTabBase signedIn() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.addContact("张三", "13800000001");
        AppHarness.addContact("Alice", "13900000002");
        AppHarness.addContact("李四", "13700000003");
        AppHarness.addContact("Bob", "13600000004");
        call("13800000001", "张三", 1000, CallLog.Calls.INCOMING_TYPE);
        call("13800000001", "张三", 2000, CallLog.Calls.OUTGOING_TYPE);
        call("13512345678", null, 3000, CallLog.Calls.MISSED_TYPE);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
        return AppHarness.open(MainTabBase.class, new Intent());
    }

    private static Activity tab(TabActivity host) {
        return host.getLocalActivityManager().getCurrentActivity();
    }

    private ContactsListActivity contacts(MainTabBase main, int count) {
        main.tabHost.setCurrentTab(1);
        TabActivity buddies = (TabActivity) tab(main);
        buddies.getTabHost().setCurrentTab(1);
        ContactsListActivity list = (ContactsListActivity) tab(buddies);
        ListView rows = list.findViewById(R.id.contacts_list);
        AppHarness.waitFor("the contacts", 10000, () -> rows.getAdapter().getCount() == count + rows.getFooterViewsCount());
        return list;
    }

    private static String name(ListView rows, int i) {
        return ((ContactProfile) rows.getAdapter().getItem(i)).name;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Intent started() {
        return shadowOf(AppHarness.app()).getNextStartedActivity();
    }

    @Test
    public void theContactsAreSortedByPinyinUnderLetterHeadersAndFoundByInitialsOrNumber() throws Exception {
        ContactsListActivity list = contacts(signedIn(), 4);
        ListView rows = list.findViewById(R.id.contacts_list);
        assertEquals("Alice Bob 李四 张三", name(rows, 0) + " " + name(rows, 1) + " " + name(rows, 2) + " " + name(rows, 3));
        View li = rows.getAdapter().getView(2, null, rows);
        assertEquals("L", text(li, R.id.header_text));
        assertEquals(View.VISIBLE, li.findViewById(R.id.contact_header).getVisibility());

        LetterListView letters = list.findViewById(R.id.letterlistview);
        float slot = (letters.getHeight() - 8) / 27f;
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 4 + slot * 12.5f, 0));
        assertEquals(2, rows.getSelectedItemPosition());

        EditText search = list.findViewById(R.id.contact_search_edit);
        ListView found = list.findViewById(R.id.contacts_smart_list);
        String[][] cases = {{"zs", "张三"}, {"1370", "李四"}, {"ali", "Alice"}};
        for (String[] c : cases) {
            search.setText(c[0]);
            AppHarness.waitFor(c[0], 5000, () -> found.getAdapter().getCount() == 1);
            assertEquals(c[1], text(found.getAdapter().getView(0, null, found), R.id.contact_name));
        }
    }

    @Test
    public void aContactsMenuCallsTextsAndDeletesIt() throws Exception {
        ContactsListActivity list = contacts(signedIn(), 4);
        ListView rows = list.findViewById(R.id.contacts_list);
        AppHarness.choose(rows, 0, list.getString(R.string.recentCalls_callNumber, "13900000002"));
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
        AppHarness.choose(rows, 0, list.getString(R.string.menu_sendTextMessage));
        assertEquals("13900000002", started().getStringExtra("com.qihoo360.gaoyaguo.extra.phonenumber"));

        AppHarness.choose(rows, 0, list.getString(R.string.menu_del_contact));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("three contacts", 10000, () -> rows.getAdapter().getCount() == 3 + rows.getFooterViewsCount());
        assertEquals("Bob", name(rows, 0));
        assertEquals(3, AppHarness.count(ContactsContract.Contacts.CONTENT_URI));

        // The backup row under the contacts is no contact: holding or tapping it does nothing.
        rows.setSelection(3);
        AppHarness.waitFor("the backup row", 5000, () -> rows.getLastVisiblePosition() == 3);
        View backupRow = rows.getChildAt(rows.getChildCount() - 1);
        rows.showContextMenuForChild(backupRow);
        rows.performItemClick(backupRow, 3, 0);
        assertNull(started());
    }

    @Test
    public void aContactWhoUsesTheAppIsMarked() throws Exception {
        AppHarness.Account friend = AppHarness.newAccount("Friend");
        MainTabBase main = signedIn();
        AppHarness.addContact("Friend", friend.mobile);
        AppHarness.befriend(me, friend);
        AppHarness.waitFor("the buddy", 20000, () -> unnamed.ChatDataStore.buddyCache.containsKey(friend.mobile));
        ContactsListActivity list = contacts(main, 5);
        ListView rows = list.findViewById(R.id.contacts_list);
        assertEquals("Friend", name(rows, 2));
        assertEquals(View.VISIBLE, rows.getAdapter().getView(2, null, rows).findViewById(R.id.xmpp_buddy_indicator).getVisibility());
        assertEquals(View.INVISIBLE, rows.getAdapter().getView(1, null, rows).findViewById(R.id.xmpp_buddy_indicator).getVisibility());
    }

    private static void call(String number, String name, long date, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, 65);
        v.put(CallLog.Calls.TYPE, type);
        AppHarness.app().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    private static void press(DialerPad dialer, int... keys) {
        for (int key : keys) {
            dialer.findViewById(key).performClick();
        }
    }

    @Test
    public void theDialerListsTheCallLogMatchesTheDigitsAndCalls() throws Exception {
        MainTabBase main = signedIn();
        main.tabHost.setCurrentTab(2);
        DialerPad dialer = (DialerPad) tab(main);
        ListView log = dialer.findViewById(R.id.callslog_list);
        AppHarness.waitFor("two numbers", 5000, () -> log.getAdapter() != null && log.getAdapter().getCount() == 2);

        press(dialer, R.id.nine, R.id.seven);
        ListView matches = dialer.findViewById(R.id.smart_list);
        AppHarness.waitFor("zs", 5000, () -> matches.getVisibility() == View.VISIBLE && matches.getAdapter().getCount() == 1);
        assertEquals("张三", text(matches.getAdapter().getView(0, null, matches), R.id.contact_name));

        dialer.findViewById(R.id.btn_dial).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel://97", call.getDataString());

        press(dialer, R.id.one, R.id.three, R.id.eight, R.id.zero);
        AppHarness.waitFor("zs by number", 5000, () -> matches.getVisibility() == View.VISIBLE && matches.getAdapter().getCount() == 1);
        assertEquals("张三", text(matches.getAdapter().getView(0, null, matches), R.id.contact_name));
        press(dialer, R.id.nine, R.id.nine);
        AppHarness.waitFor("no match", 5000, () -> dialer.findViewById(R.id.layout_action).getVisibility() == View.VISIBLE);
        dialer.findViewById(R.id.ll_action_newcontact).performClick();
        NewContactActivity add = (NewContactActivity) AppHarness.next();
        assertEquals("138099", add.numberEditText.getText().toString().replaceAll("\\D", ""));
    }

    @Test
    public void aCallLogEntryShowsTheNumbersCallsAndPlaceAndDeletesThem() throws Exception {
        MainTabBase main = signedIn();
        main.tabHost.setCurrentTab(2);
        DialerPad dialer = (DialerPad) tab(main);
        ListView log = dialer.findViewById(R.id.callslog_list);
        AppHarness.waitFor("two numbers", 5000, () -> log.getAdapter() != null && log.getAdapter().getCount() == 2);
        log.performItemClick(log.getChildAt(1), 1, log.getAdapter().getItemId(1));
        CallsLogDetail detail = (CallsLogDetail) AppHarness.next();
        assertEquals("张三", text(detail.getWindow().getDecorView(), R.id.vcard_name));
        assertEquals("13800000001 中国移动", text(detail.getWindow().getDecorView(), R.id.vcard_buddyname));
        assertEquals(2, detail.getListView().getAdapter().getCount());

        detail.findViewById(R.id.btn_dial).performClick();
        assertEquals("tel://13800000001", started().getDataString());
        AppHarness.choose(detail.getListView(), 0, detail.getString(R.string.recentCalls_removeFromRecentList));
        AppHarness.answerDialog(true);
        assertTrue(detail.isFinishing());
        assertEquals(1, AppHarness.count(CallLog.Calls.CONTENT_URI));
    }

    @Test
    public void aContactsDetailShowsItsNumbersAndCallsOrTextsTheOneChosen() throws Exception {
        signedIn();
        long id = AppHarness.addContact("王五", "13811112222", "13933334444");
        ContactDetail detail = AppHarness.open(ContactDetail.class, new Intent().putExtra("contact_id", id));
        assertEquals("王五", text(detail.getWindow().getDecorView(), R.id.contact_name));
        ListView numbers = detail.findViewById(R.id.detail_number_list);
        assertEquals(2, numbers.getAdapter().getCount());

        detail.findViewById(R.id.detail_btn_dial).performClick();
        ListView choices = ShadowAlertDialog.getLatestDialog().findViewById(R.id.choose_list);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        assertEquals("tel://13933334444", started().getDataString());

        detail.findViewById(R.id.detail_btn_msg).performClick();
        choices = ShadowAlertDialog.getLatestDialog().findViewById(R.id.choose_list);
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        assertEquals("13811112222", started().getStringExtra("com.qihoo360.gaoyaguo.extra.phonenumber"));
    }

    @Test
    public void aNewContactNeedsANameAndANumberAndIsSavedWithThem() throws Exception {
        signedIn();
        NewContactActivity add = AppHarness.open(NewContactActivity.class, new Intent());
        add.numberEditText.setText("13612345678");
        add.findViewById(R.id.btn_ok).performClick();
        AppHarness.waitFor("the toast", 1000, () -> true);
        assertEquals(add.getString(R.string.error_empty_name), ShadowToast.getTextOfLatestToast());
        add.nameEditText.setText("赵六");
        add.numberEditText.setText("");
        add.findViewById(R.id.btn_ok).performClick();
        AppHarness.waitFor("the toast", 1000, () -> true);
        assertEquals(add.getString(R.string.error_empty_number), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());

        add.numberEditText.setText("13612345678");
        add.findViewById(R.id.btn_ok).performClick();
        assertTrue(add.isFinishing());
        try (Cursor c = add.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[] {"display_name", "data1"}, "display_name = ?", new String[] {"赵六"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("13612345678", c.getString(1));
        }
    }
}
