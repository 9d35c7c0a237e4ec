package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.RosterPacket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;
import com.qihoo360.kouxin.ui.buddy.BuddyDetail;
import com.qihoo360.kouxin.ui.buddy.BuddyList;
import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import unnamed.ChatDataStore;

@RunWith(AppRunner.class)
public class BuddyTest {
    private AppHarness.Account me;
    private XMPPConnection other;

    @After
    public void tearDown() throws Exception {
        if (other != null) {
            other.disconnect();
        }
        AppHarness.stopAll();
    }

    private void loggedIn() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
    }

    /** The other user's client, answering subscriptions by hand. */
    private PacketCollector otherClient(AppHarness.Account who) throws Exception {
        other = AppHarness.client(who, "kouxin");
        other.getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
        return other.createPacketCollector(new PacketTypeFilter(Presence.class));
    }

    private static Presence next(PacketCollector presences, Presence.Type type) {
        for (Presence p; (p = (Presence) presences.nextResult(10000)) != null; ) {
            if (p.getType() == type) {
                return p;
            }
        }
        throw new AssertionError("no " + type);
    }

    private void isBuddyBothWays(AppHarness.Account buddy) {
        AppHarness.waitFor("the buddy", 10000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile));
        AppHarness.waitFor("the other's roster", 10000, () -> {
            RosterEntry e = other.getRoster().getEntry(me.jid + "@chat.example");
            return e != null && e.getType() == RosterPacket.ItemType.both && "Me".equals(e.getName());
        });
        assertEquals(buddy.nickname, ChatDataStore.buddyCache.get(buddy.mobile).rosterName);
    }

    @Test
    public void aBuddyAddedByMobileNumberAcceptsAndBothBecomeBuddiesAndAnEmptyNameAddsNone() throws Exception {
        loggedIn();
        AppHarness.Account friend = AppHarness.newAccount("Friend");
        PacketCollector presences = otherClient(friend);
        AddBuddyActivity add = AppHarness.open(AddBuddyActivity.class, new Intent());
        for (String name : new String[] {"", friend.mobile}) {
            add.findViewById(R.id.btn_add_user_by_username).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.addbuddy_phone)).setText(name);
            AppHarness.answerDialog(true);
        }
        Presence request = next(presences, Presence.Type.subscribe);
        assertEquals(me.jid + "@chat.example", request.getFrom().replaceFirst("/.*", ""));
        assertNull(presences.pollResult());
        Presence yes = new Presence(Presence.Type.subscribed);
        yes.setTo(request.getFrom());
        other.sendPacket(yes);
        isBuddyBothWays(friend);
        assertEquals(1, ChatDataStore.buddyCache.get(friend.mobile).isNewBuddy);
    }

    @Test
    public void aRequestFromAnotherUserIsAcceptedOrRejected() throws Exception {
        loggedIn();
        AppHarness.Account asker = AppHarness.newAccount("Asker");
        AppHarness.Account pest = AppHarness.newAccount("Pest");
        for (AppHarness.Account who : new AppHarness.Account[] {pest, asker}) {
            XMPPConnection c = AppHarness.client(who, "ask");
            AppHarness.publishVCard(c, who);
            Presence ask = new Presence(Presence.Type.subscribe);
            ask.setTo(me.jid + "@chat.example");
            c.sendPacket(ask);
            Thread.sleep(300);
            c.disconnect();
        }
        AppHarness.waitFor("both requests", 10000, () -> ChatDataStore.countXmppContacts(AppHarness.app().getContentResolver()) == 2);
        PacketCollector presences = otherClient(pest);
        BuddySubscribeConfirmation confirm = AppHarness.open(BuddySubscribeConfirmation.class, new Intent());
        assertFalse(confirm.isFinishing());
        ListView rows = confirm.findViewById(R.id.confirmation_list);
        AppHarness.waitFor("the requests listed", 5000, () -> rows.getChildCount() == 2);
        reject(rows, pest);
        assertEquals(Presence.Type.unsubscribed, next(presences, Presence.Type.unsubscribed).getType());
        other.disconnect();

        otherClient(asker);
        accept(rows, asker);
        isBuddyBothWays(asker);
    }

    @Test
    public void theBuddyListFindsByLettersAndPinyinAndItsMenuChatsShowsDetailsAndDeletes() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.Account zhang = AppHarness.newAccount("张三");
        AppHarness.Account li = AppHarness.newAccount("李四");
        AppHarness.befriend(me, zhang);
        AppHarness.befriend(me, li);
        loggedInAs(me);
        // Stored, not only cached: the list's menu deletes a buddy by the record's id.
        AppHarness.waitFor("the buddies", 20000, () -> ChatDataStore.buddyCache.size() == 2
                && ChatDataStore.buddyCache.values().stream().allMatch(b -> b.id > 0));
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        main.tabHost.setCurrentTab(1);
        BuddyList list = (BuddyList) ((TabActivity) main.getLocalActivityManager().getCurrentActivity())
                .getLocalActivityManager().getCurrentActivity();
        AppHarness.waitFor("two rows", 10000, () -> BuddyList.getSectionAdapter(list).getCount() == 2);

        assertEquals("张三", find(list, "ZS"));
        assertEquals("李四", find(list, "lisi"));
        ((EditText) list.findViewById(R.id.contact_search_edit)).setText("");

        ListView rows = list.findViewById(R.id.buddy_list);
        // Both buddies' rows show again.
        rowOf(rows, zhang);
        int row = rowOf(rows, li);
        AppHarness.choose(rows, row, list.getString(R.string.menu_sendTextMessage));
        assertEquals(li.mobile, SingleChatDetail.getPhoneNumber((SingleChatDetail) AppHarness.next()));
        AppHarness.choose(rows, row, list.getString(R.string.see_buddy_detail));
        BuddyDetail detail = (BuddyDetail) AppHarness.next();
        assertEquals("李四", ((TextView) detail.findViewById(R.id.vcard_name)).getText().toString());

        AppHarness.choose(rows, row, list.getString(R.string.delete_buddy));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the buddy gone", 10000, () -> !ChatDataStore.buddyCache.containsKey(li.mobile)
                && BuddyList.getSectionAdapter(list).getCount() == 1);
        assertEquals("删除成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBuddysDetailShowsItsVCardRenamesChatsAndCalls() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.Account buddy = AppHarness.newAccount("Buddy");
        AppHarness.befriend(me, buddy);
        loggedInAs(me);
        AppHarness.waitFor("the buddy", 20000, () -> ChatDataStore.buddyCache.containsKey(buddy.mobile));
        BuddyDetail detail = AppHarness.open(BuddyDetail.class, new Intent()
                .putExtra("local_buddy_phone_number", buddy.mobile));
        assertEquals("Buddy", ((TextView) detail.findViewById(R.id.vcard_name)).getText().toString());

        detail.findViewById(R.id.ll_dtl_name).performClick();
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) rename.findViewById(R.id.buddy_name)).setText("Old Friend");
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the new name", 5000, () -> "Old Friend".equals(ChatDataStore.buddyCache.get(buddy.mobile).rosterName));
        XMPPConnection mine = AppHarness.client(me, "check");
        AppHarness.waitFor("the name on the server", 5000, () ->
                "Old Friend".equals(mine.getRoster().getEntry(buddy.jid + "@chat.example").getName()));
        mine.disconnect();

        detail.findViewById(R.id.btn_vcard_chat).performClick();
        assertEquals(buddy.mobile, SingleChatDetail.getPhoneNumber((SingleChatDetail) AppHarness.next()));
        AppHarness.addContact("老王", buddy.mobile);
        AppHarness.waitFor("the contact", 10000, () -> unnamed.ContactsCacheManager.entriesByKey.containsKey(buddy.mobile));
        BuddyDetail known = AppHarness.open(BuddyDetail.class, new Intent()
                .putExtra("local_buddy_phone_number", buddy.mobile));
        assertEquals("口信名:Buddy", rowText(known, R.id.ll_dtl_nkname));
        assertEquals("联系人名:老王", rowText(known, R.id.ll_dtl_name));
        assertEquals("电话:" + buddy.mobile, rowText(known, R.id.vcard_phone_line));
        known.findViewById(R.id.ll_dtl_name).performClick();
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.buddy_name)).setText("老同学");
        AppHarness.answerDialog(true);
        assertEquals("老同学", unnamed.ContactUtils.getContactName(known.getContentResolver(), buddy.mobile));
        assertEquals("老同学", ChatDataStore.buddyCache.get(buddy.mobile).rosterName);
        known.findViewById(R.id.btn_vcard_call).performClick();
        Intent call = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString().endsWith(buddy.mobile));
    }

    @Test
    public void theUploadedAddressBooksUsersAreRecommendedAddedOrBlocked() throws Exception {
        loggedIn();
        // The queries carry the password, which the user changed to one that needs encoding.
        AppHarness.changePassword(me, "pass+word&1");
        // The login's own upload ends first, with the address book still empty.
        AppHarness.waitForTasks(20000);
        AppHarness.Account known = AppHarness.newAccount("Known");
        AppHarness.Account stranger = AppHarness.newAccount("Stranger");
        AppHarness.addContact("Known", known.mobile);
        AppHarness.addContact("Stranger", stranger.mobile);
        AppHarness.waitFor("the contacts", 10000, () -> unnamed.ContactsCacheManager.entriesByKey.size() == 2);
        com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint invite =
                AppHarness.open(com.qihoo360.kouxin.ui.buddy.BuddyInviteEntrypoint.class, new Intent());
        assertEquals(android.view.View.GONE, invite.findViewById(R.id.buddy_invite_entrypoint_items_addressbook).getVisibility());
        invite.findViewById(R.id.buddy_invite_entrypoint_items_recommend).performClick();
        AppHarness.answerDialog(true);
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the upload", 10000, () -> com.qihoo360.kouxin.addressbook.service.DataService.getLastUploadedId(invite) > 0);

        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofHours(6));
        AppHarness.waitFor("the recommendations", 10000, () ->
                ChatDataStore.queryRecommendBuddies(invite.getContentResolver()).size() == 2);
        // The upload that the added contacts asked for ends too, so the tap finds none running.
        AppHarness.waitForTasks(20000);
        invite.findViewById(R.id.buddy_invite_entrypoint_items_recommend).performClick();
        com.qihoo360.kouxin.ui.buddy.BuddyRecommend recommend =
                (com.qihoo360.kouxin.ui.buddy.BuddyRecommend) AppHarness.next();
        ListView rows = recommend.findViewById(R.id.recommend_list);
        AppHarness.waitFor("two rows", 5000, () -> rows.getChildCount() == 2);

        PacketCollector presences = otherClient(known);
        row(rows, known.nickname).findViewById(R.id.btn_invite).performClick();
        Presence request = next(presences, Presence.Type.subscribe);
        assertEquals(me.jid + "@chat.example", request.getFrom().replaceFirst("/.*", ""));

        AppHarness.waitFor("one row", 5000, () -> rows.getChildCount() == 1);
        AppHarness.choose(rows, 0, recommend.getString(R.string.ignore_buddy));
        AppHarness.answerDialog(true);
        AppHarness.waitFor("none left", 5000, () -> rows.getAdapter().getCount() == 0);
        try (java.io.InputStream in = new java.net.URL("http://recommend.example/talk/recomm_friend?jid="
                + me.jid + "&pwd=" + java.net.URLEncoder.encode(me.pwd, "UTF-8")).openStream()) {
            String left = new String(in.readAllBytes(), "UTF-8");
            assertTrue(left.contains(known.jid) && !left.contains(stranger.jid));
        }
    }

    @Test
    public void aContactWhoIsNoUserIsInvitedBySms() throws Exception {
        loggedIn();
        AppHarness.addContact("Aunt", "13977778888");
        AppHarness.waitFor("the contact", 10000, () -> unnamed.ContactsCacheManager.entriesByKey.containsKey("13977778888"));
        AddBuddyActivity add = AppHarness.open(AddBuddyActivity.class, new Intent());
        add.findViewById(R.id.btn_choose_ok).performClick();
        assertEquals(add.getString(R.string.invite_buddy_no_selected), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ListView contacts = add.findViewById(R.id.contacts_list);
        AppHarness.waitFor("the contact listed", 5000, () -> contacts.getChildCount() == 1);
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        add.findViewById(R.id.btn_choose_ok).performClick();
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the invitation", 5000, () -> add.isFinishing());
        assertEquals("13977778888", shadowOf(android.telephony.SmsManager.getDefault())
                .getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void weiboFriendsWhoAreUsersAreAddedAndTheOthersInvitedByAPost() throws Exception {
        loggedIn();
        AppHarness.Account user = AppHarness.newAccount("WeiboUser");
        String tag = me.jid;
        AppHarness.standIn("weibo/user?name=user" + tag + "&password=x&jid=" + user.jid);
        AppHarness.standIn("weibo/user?name=other" + tag + "&password=x");
        AppHarness.standIn("weibo/user?name=me" + tag + "&password=right&friends=user" + tag + ",other" + tag);

        com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin login =
                AppHarness.open(com.qihoo360.kouxin.ui.weibo.SinaWeiboLogin.class, new Intent());
        ((EditText) login.findViewById(R.id.et_enroll_account)).setText("me" + tag);
        ((EditText) login.findViewById(R.id.et_enroll_pass)).setText("wrong");
        login.findViewById(R.id.btn_weibo_authorization).performClick();
        AppHarness.waitFor("the refusal", 5000, () ->
                "账号或密码错误,请重新输入.".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_enroll_pass)).setText("right");
        login.findViewById(R.id.btn_weibo_authorization).performClick();
        com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy friends =
                AppHarness.waitForScreen(com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy.class, 5000);
        ListView rows = friends.findViewById(R.id.recommend_list);
        AppHarness.waitFor("the friends", 5000, () -> rows.getChildCount() >= 2);

        PacketCollector presences = otherClient(user);
        row(rows, "user" + tag).findViewById(R.id.btn_invite).performClick();
        assertEquals(me.jid + "@chat.example", next(presences, Presence.Type.subscribe).getFrom().replaceFirst("/.*", ""));
        AppHarness.waitFor("one friend left", 5000, () -> rowNamed(rows, "other" + tag) != null && rows.getAdapter().getCount() <= 2);
        rowNamed(rows, "other" + tag).findViewById(R.id.btn_invite).performClick();
        AppHarness.waitFor("the post", 5000, () -> {
            try {
                return AppHarness.standIn("weibo/statuses").contains("@other" + tag);
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static android.view.View rowNamed(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView t = rows.getChildAt(i).findViewById(R.id.contact_name);
            if (t != null && name.equals(t.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts of a row of the screen: its label and value. */
    private static String rowText(android.app.Activity screen, int row) {
        android.view.ViewGroup views = screen.findViewById(row);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < views.getChildCount(); i++) {
            if (views.getChildAt(i) instanceof TextView) {
                text.append(((TextView) views.getChildAt(i)).getText());
            }
        }
        return text.toString();
    }

    private void loggedInAs(AppHarness.Account who) throws Exception {
        AppHarness.signIn(who);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
    }

    /** Types the search and returns the name its only result shows. */
    private static String find(BuddyList list, String query) {
        ((EditText) list.findViewById(R.id.contact_search_edit)).setText(query);
        AppHarness.waitFor("results", 2000, () -> list.smartContactsAdapter.getCount() > 0);
        assertEquals(1, list.smartContactsAdapter.getCount());
        android.view.View row = list.smartContactsAdapter.getView(0, null, new ListView(list));
        return ((TextView) row.findViewById(R.id.contact_name)).getText().toString();
    }

    private static int rowOf(ListView rows, AppHarness.Account who) {
        return rows.indexOfChild(row(rows, who.nickname));
    }


    private static void reject(ListView rows, AppHarness.Account who) {
        row(rows, who.nickname).findViewById(R.id.btn_reject).performClick();
    }

    private static void accept(ListView rows, AppHarness.Account who) {
        row(rows, who.nickname).findViewById(R.id.btn_accept).performClick();
    }

    /** Waits for the row that shows the name, and returns it. */
    private static android.view.View row(ListView rows, String name) {
        AppHarness.waitFor("the row of " + name, 5000, () -> rowNamed(rows, name) != null);
        return rowNamed(rows, name);
    }
}
