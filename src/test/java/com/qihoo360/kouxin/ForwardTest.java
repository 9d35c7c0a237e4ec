package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.MessageForwardActivity;
import com.qihoo360.kouxin.ui.groupchat.GroupChatDetail;
import com.qihoo360.kouxin.ui.groupchat.GroupChatDialog;
import com.qihoo360.kouxin.ui.mainscreen.ChatTabBase;
import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;


@RunWith(AppRunner.class)
public class ForwardTest extends BuddyChatBase {

    @Test
    public void aMessageIsForwardedToSeveralPeopleByChatOrSms() throws Exception {
        buddies(true);
        AppHarness.waitFor("the contacts", 10000, () -> DataService.contacts.size() == 1);
        SingleChatDetail chat = AppHarness.open(SingleChatDetail.class, new Intent()
                .putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", buddy.mobile));
        ((EditText) chat.findViewById(R.id.dd_et_input)).setText("pass it on");
        chat.findViewById(R.id.dd_btn_send).performClick();
        assertEquals("pass it on", ((Message) inbox.nextResult(10000)).getBody());
        ListView rows = chat.findViewById(R.id.dialog_dd_detail);
        AppHarness.waitFor("the row", 5000, () -> rows.getChildCount() == 1);
        AppHarness.choose(rows, 0, chat.getString(R.string.forward_to));

        MessageForwardActivity forward = (MessageForwardActivity) AppHarness.next();
        assertEquals("pass it on", ((EditText) forward.findViewById(R.id.forward_message)).getText().toString());
        forward.findViewById(R.id.btn_choose_ok).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        for (String number : new String[] {buddy.mobile, "13922223333"}) {
            forward.findViewById(R.id.btn_add_user_by_username).performClick();
            AlertDialog add = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) add.findViewById(R.id.addbuddy_phone)).setText(number);
            AppHarness.answerDialog(true);
        }
        // The typed numbers head the "#" section, ticked; the contact keeps its letter.
        ListView people = forward.findViewById(R.id.contacts_list);
        View contactRow = people.getAdapter().getView(2, null, people);
        assertEquals("Buddy", ((TextView) contactRow.findViewById(R.id.buddy_name)).getText().toString());
        assertEquals("B", ((TextView) contactRow.findViewById(R.id.header_text)).getText().toString());
        assertEquals(View.VISIBLE, contactRow.findViewById(R.id.contact_header).getVisibility());
        assertTrue(people.isItemChecked(0) && people.isItemChecked(1) && !people.isItemChecked(2));
        forward.findViewById(R.id.btn_choose_ok).performClick();
        AppHarness.waitFor("the forward", 10000, () -> forward.isFinishing());
        assertEquals("pass it on", ((Message) inbox.nextResult(10000)).getBody());
        assertEquals("13922223333", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
    }

    @Test
    public void anSmsToNoNumberForwardsItsTextOrElseCloses() throws Exception {
        AppHarness.signIn(AppHarness.newAccount("Me"));
        // A screen that finishes in onCreate is not resumed on the phone.
        Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        assertTrue(Robolectric.buildActivity(SingleChatDetail.class, sms).create().get().isFinishing());
        Robolectric.buildActivity(SingleChatDetail.class, sms.putExtra("sms_body", "pass it on")).create();
        MessageForwardActivity forward = (MessageForwardActivity) AppHarness.next();
        assertEquals("pass it on", ((EditText) forward.findViewById(R.id.forward_message)).getText().toString());
    }

    @Test
    public void aNewChatStartsWithABuddyPickedFromTheList() throws Exception {
        buddies(false);
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        ChatTabBase chats = (ChatTabBase) main.getLocalActivityManager().getCurrentActivity();
        chats.findViewById(R.id.btn_new_chat).performClick();
        CreateNewChat picker = (CreateNewChat) AppHarness.next();
        ListView people = picker.findViewById(R.id.contacts_list);
        AppHarness.waitFor("the buddy listed", 5000, () -> people.getChildCount() == 1);
        people.performItemClick(people.getChildAt(0), 0, 0);
        SingleChatDetail chat = (SingleChatDetail) AppHarness.next();
        assertEquals(buddy.mobile, SingleChatDetail.getPhoneNumber(chat));
        ((EditText) chat.findViewById(R.id.dd_et_input)).setText("new chat");
        chat.findViewById(R.id.dd_btn_send).performClick();
        assertEquals("new chat", ((Message) inbox.nextResult(10000)).getBody());
    }

    @Test
    public void theGroupChatScreensOpen() throws Exception {
        AppHarness.signIn(AppHarness.newAccount("Me"));
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
        AppHarness.open(MainTabBase.class, new Intent());
        AppHarness.app().sendBroadcast(new Intent("com.qihoo360.kouxin.muc.invite_received"));
        AppHarness.waitFor("the invitation", 5000, () -> shadowOf(AppHarness.app()).peekNextStartedActivity() != null);
        assertTrue(AppHarness.next() instanceof GroupChatDialog);
        assertFalse(AppHarness.open(GroupChatDetail.class, new Intent()).isFinishing());
    }
}
