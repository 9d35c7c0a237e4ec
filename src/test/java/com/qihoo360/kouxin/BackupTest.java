package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;
import com.qihoo360.kouxin.addressbook.backup.PrivacyActivity;
import com.qihoo360.kouxin.addressbook.backup.UserLoginActivity;
import com.qihoo360.kouxin.addressbook.backup.UserManageActivity;
import com.qihoo360.kouxin.addressbook.backup.UserModifyPwdActivity;
import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

import unnamed.SessionHolder;

@RunWith(AppRunner.class)
public class BackupTest {
    private AppHarness.Account me;

    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    private void signedIn() throws Exception {
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHarness.waitFor("the click", 1000, () -> true);
    }

    private static void row(Activity screen, int listId, int position) {
        ListView rows = screen.findViewById(listId);
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        AppHarness.waitFor("the row", 1000, () -> true);
    }

    private static void toast(Activity screen, String text) {
        AppHarness.waitFor("toast " + text, 10000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs in on the login screen as the user does. */
    private static void logIn(UserLoginActivity login, String user, String password) {
        type(login, R.id.username_edit, user);
        type(login, R.id.password_edit, password);
        click(login, R.id.login_btn);
    }

    @Test
    public void registeringMakesTheAccountAndSignsIn() throws Exception {
        signedIn();
        UserRegisterActivity register = AppHarness.open(UserRegisterActivity.class, new Intent());
        type(register, R.id.username_edit, me.mobile);
        type(register, R.id.password_edit, "k7Rx2q");
        type(register, R.id.confirm_password_edit, "K7RX2Q");
        click(register, R.id.register_btn);
        toast(register, "两次输入的密码不一致");
        type(register, R.id.confirm_password_edit, "k7Rx2q");
        click(register, R.id.register_btn);
        AppHarness.waitFor("registered", 10000, register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(me.mobile, SessionHolder.config.getValue());
        assertEquals(me.mobile, PreferenceManager.getDefaultSharedPreferences(register).getString("LOGON_USER_NAME", ""));

        UserRegisterActivity again = AppHarness.open(UserRegisterActivity.class, new Intent());
        type(again, R.id.username_edit, me.mobile);
        type(again, R.id.password_edit, "p9Lm3v");
        type(again, R.id.confirm_password_edit, "p9Lm3v");
        click(again, R.id.register_btn);
        toast(again, "该号码已注册");
        assertFalse(again.isFinishing());
    }

    @Test
    public void loggingInNeedsTheAccountsPassword() throws Exception {
        signedIn();
        AppHarness.standIn("backup/account?user=" + me.mobile + "&password=k7Rx2q");
        UserLoginActivity login = AppHarness.open(UserLoginActivity.class, new Intent());
        logIn(login, me.mobile, "short");
        assertEquals(login.getString(R.string.password_tooshort), ShadowToast.getTextOfLatestToast());
        logIn(login, me.mobile, "k7Rx2qX");
        toast(login, "手机号或密码错误");
        assertFalse(login.isFinishing());

        logIn(login, me.mobile, "k7Rx2q");
        AppHarness.waitFor("logged in", 10000, login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(1, SessionHolder.config.getType());
    }

    @Test
    public void aForgottenPasswordIsReplacedByOneTextedToThePhone() throws Exception {
        signedIn();
        AppHarness.standIn("backup/account?user=" + me.mobile + "&password=k7Rx2q");
        UserLoginActivity login = AppHarness.open(UserLoginActivity.class, new Intent());
        click(login, R.id.resetpwd_link_tv);
        AlertDialog find = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((TextView) find.findViewById(R.id.findpwd_username_edit)).setText(me.mobile);
        find.findViewById(R.id.findpwd_btn).performClick();
        toast(login, "新密码已通过短信发送");
        String sms = AppHarness.standIn("sms/mt?to=" + me.mobile);
        String password = sms.replaceAll("\\D", "");
        assertEquals(6, password.length());

        logIn(login, me.mobile, password);
        AppHarness.waitFor("logged in", 10000, login::isFinishing);
    }

    @Test
    public void changingThePasswordWarnsOfAWeakOneAndNeedsTheOldOne() throws Exception {
        signedIn();
        AppHarness.standIn("backup/account?user=" + me.mobile + "&password=k7Rx2q");
        logIn(AppHarness.open(UserLoginActivity.class, new Intent()), me.mobile, "k7Rx2q");
        AppHarness.waitFor("logged in", 10000, () -> SessionHolder.config != null);
        UserModifyPwdActivity change = AppHarness.open(UserModifyPwdActivity.class, new Intent());
        type(change, R.id.old_password_edit, "k7Rx2q");
        type(change, R.id.new_password_edit, "111111");
        type(change, R.id.confirm_password_edit, "111111");
        click(change, R.id.modify_btn);
        assertEquals(change.getString(R.string.modifypwd_week_password_message),
                ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        AppHarness.answerDialog(false);

        type(change, R.id.old_password_edit, "wrong1");
        type(change, R.id.new_password_edit, "z8Wq4n");
        type(change, R.id.confirm_password_edit, "Z8WQ4N");
        click(change, R.id.modify_btn);
        toast(change, "两次输入的密码不一致");
        type(change, R.id.confirm_password_edit, "z8Wq4n");
        click(change, R.id.modify_btn);
        toast(change, "原密码错误");
        type(change, R.id.old_password_edit, "k7Rx2q");
        click(change, R.id.modify_btn);
        AppHarness.waitFor("changed", 10000, change::isFinishing);

        UserLoginActivity login = AppHarness.open(UserLoginActivity.class, new Intent());
        logIn(login, me.mobile, "z8Wq4n");
        AppHarness.waitFor("logged in with the new password", 10000, login::isFinishing);
    }

    @Test
    public void theAccountScreenShowsTheAccountSignsOutAndTheBackupScreenShowsThePrivacyPage() throws Exception {
        signedIn();
        AppHarness.standIn("backup/account?user=" + me.mobile + "&password=k7Rx2q");
        logIn(AppHarness.open(UserLoginActivity.class, new Intent()), me.mobile, "k7Rx2q");
        AppHarness.waitFor("logged in", 10000, () -> SessionHolder.config != null);
        DataManageActivity manage = AppHarness.open(DataManageActivity.class, new Intent());
        row(manage, R.id.data_manage_listview, 2);
        UserManageActivity account = (UserManageActivity) AppHarness.next();
        ListView rows = account.findViewById(R.id.user_manage_listview);
        assertEquals(me.mobile, ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_desc)).getText().toString());
        row(account, R.id.user_manage_listview, 0);
        AppHarness.answerDialog(true);
        assertEquals("", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_desc)).getText().toString());
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(account).getString("LOGON_USER_NAME", ""));

        row(manage, R.id.data_manage_listview, 3);
        PrivacyActivity privacy = (PrivacyActivity) AppHarness.next();
        assertEquals("file:///android_asset/privacy_protect.htm", shadowOf((WebView) privacy.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void theContactsAreBackedUpAndTheLatestBackupIsRestoredIntoThePhone() throws Exception {
        signedIn();
        AppHarness.standIn("backup/account?user=" + me.mobile + "&password=k7Rx2q");
        AppHarness.addContact("张三", "13800000001", "13800000011");
        long alice = AppHarness.addContact("José", "13900000002");
        AppHarness.addContact("Bob", "13600000004");
        DataManageActivity manage = AppHarness.open(DataManageActivity.class, new Intent());
        row(manage, R.id.data_manage_listview, 0);
        AppHarness.answerDialog(true);
        UserLoginActivity login = (UserLoginActivity) AppHarness.next();
        logIn(login, me.mobile, "k7Rx2q");
        AppHarness.waitFor("logged in", 10000, login::isFinishing);
        AppHarness.result(manage, 104, Activity.RESULT_OK, null);
        AppHarness.waitFor("backed up", 20000, () -> PreferenceManager.getDefaultSharedPreferences(manage).getInt("BACKUP_CONTACT_COUNT", 0) == 3);
        assertEquals("3", ((TextView) manage.findViewById(R.id.data_manage_backup_contact_count_text)).getText().toString());

        AppHarness.app().getContentResolver().delete(ContactsContract.Contacts.CONTENT_URI, "contact_id = ?", new String[] {String.valueOf(alice)});
        assertEquals(2, AppHarness.count(ContactsContract.Contacts.CONTENT_URI));
        row(manage, R.id.data_manage_listview, 1);
        AppHarness.answerDialog(true);
        AppHarness.waitFor("restored", 20000, () -> AppHarness.count(ContactsContract.Contacts.CONTENT_URI) == 3);
        AppHarness.waitFor("the restore's end", 20000, () -> DataManageActivity.getOperationType() == 0);
        assertEquals(4, AppHarness.count(ContactsContract.CommonDataKinds.Phone.CONTENT_URI));
        try (Cursor restored = AppHarness.app().getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.DISPLAY_NAME + " = ?", new String[] {"José"}, null)) {
            assertEquals(1, restored.getCount());
        }
        String result = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(result, result.startsWith("已恢复3个联系人"));
    }
}
