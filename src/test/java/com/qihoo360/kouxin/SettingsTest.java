package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.settings.SettingFeedback;
import com.qihoo360.kouxin.ui.settings.SettingMessageMode;
import com.qihoo360.kouxin.ui.settings.SettingMyAccount;
import com.qihoo360.kouxin.ui.settings.SettingsMain;
import com.qihoo360.kouxin.ui.settings.SettingsMessageNotification;
import com.qihoo360.kouxin.update.UpdateScreen;

import unnamed.AccountPrefs;
import unnamed.AppEnv;

@RunWith(AppRunner.class)
public class SettingsTest {
    private AppHarness.Account me;

    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    private SettingsMain settings() throws Exception {
        AppHarness.ownCard();
        me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        main.tabHost.setCurrentTab(3);
        return (SettingsMain) main.getLocalActivityManager().getCurrentActivity();
    }

    private static void enter(String text) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.de_et_new_passwd)).setText(text);
        AppHarness.answerDialog(true);
    }

    @Test
    public void aNewNicknameReachesTheBuddysClientAndAnEmptyOneIsRefused() throws Exception {
        SettingsMain settings = settings();
        AppHarness.Account buddy = AppHarness.newAccount("Buddy");
        XMPPConnection other = AppHarness.client(buddy, "kouxin");

        settings.findViewById(R.id.settings_nickname).performClick();
        enter(" ");
        assertEquals("请填写正确的姓名，字符个数1-32", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.settings_nickname).performClick();
        enter("Renamed");
        AppHarness.waitFor("the new name", 10000, () -> "更新成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Renamed", ((TextView) settings.findViewById(R.id.settings_nickname)).getText().toString());
        VCard seen = new VCard();
        seen.load(other, me.jid + "@chat.example");
        assertEquals("Renamed", seen.getNickName());
        other.disconnect();
    }

    @Test
    public void aPickedAvatarIsUploadedAndItsUrlPublished() throws Exception {
        SettingsMain settings = settings();
        settings.findViewById(R.id.settings_avatar).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.cd_btn_local_img).performClick();
        Intent pick = shadowOf(AppHarness.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3D7CC9);
        AppHarness.result(settings, 3021, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppHarness.waitFor("the upload", 10000, () -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        String url = AccountPrefs.getInstance(settings).getMyPhotoUrl();
        try (InputStream in = new URL(url + "&uid=" + me.jid).openStream()) {
            assertTrue(in.readAllBytes().length > 0);
        }
        XMPPConnection other = AppHarness.client(AppHarness.newAccount("Buddy"), "kouxin");
        VCard seen = new VCard();
        seen.load(other, me.jid + "@chat.example");
        assertEquals(url, new String(seen.getAvatar(), "UTF-8"));
        other.disconnect();
    }

    @Test
    public void offlineModeLogsOutAndBackInAndTheRotationLockHolds() throws Exception {
        SettingsMain settings = settings();
        TextView offline = settings.findViewById(R.id.settings_offline_mode);
        AppHarness.tap(offline);
        AppHarness.answerDialog(true);
        AppHarness.waitFor("offline", 10000, () -> !BgService.client.isLoggedIn());
        assertTrue(AppEnv.isConnectionTurnedOff(settings));
        AppHarness.tap(offline);
        AppHarness.waitFor("online", 20000, () -> BgService.client.isLoggedIn());

        boolean locked = AccountPrefs.getInstance(settings).isTurnOffAutoRotation();
        AppHarness.tap(settings.findViewById(R.id.settings_auto_rotation));
        assertEquals(!locked, AccountPrefs.getInstance(settings).isTurnOffAutoRotation());
        assertEquals(locked ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                settings.getRequestedOrientation());
    }

    @Test
    public void unbindingGoesBackToTheLauncher() throws Exception {
        SettingsMain settings = settings();
        settings.findViewById(R.id.settings_unbind).performClick();
        AppHarness.answerDialog(true);
        AppHarness.waitForScreen(UpSmsRegisterStep1.class, 10000);
        assertFalse(AccountPrefs.getInstance(settings).isAccountActivated());
    }

    @Test
    public void theAccountRowOpensTheAccountScreenWhichChangesNameMobilePasswordAndAvatar() throws Exception {
        settings().findViewById(R.id.settings_phone).performClick();
        SettingMyAccount account = (SettingMyAccount) AppHarness.next();
        account.findViewById(R.id.mas_ll_account_name).performClick();
        enter("New Name");
        AppHarness.waitFor("the name", 10000, () -> "更新成功......".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        account.findViewById(R.id.mas_vcard_phone_line).performClick();
        enter("13912340000");
        AppHarness.waitFor("the mobile", 10000, () -> "更新成功......".equals(ShadowToast.getTextOfLatestToast()));
        XMPPConnection other = AppHarness.client(AppHarness.newAccount("Buddy"), "kouxin");
        VCard seen = new VCard();
        seen.load(other, me.jid + "@chat.example");
        assertEquals("New Name", seen.getNickName());
        assertEquals("13912340000", seen.getPhoneHome("CELL"));
        other.disconnect();

        for (String old : new String[] {"wrong1", me.pwd}) {
            ShadowToast.reset();
            account.findViewById(R.id.mas_ll_account_passwd).performClick();
            ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.de_et_old_passwd)).setText(old);
            enter("newpass1");
            String answer = old.equals(me.pwd) ? "更新成功......" : "旧的密码输入不正确";
            AppHarness.waitFor(answer, 10000, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
        }
        me.pwd = "newpass1";
        AppHarness.client(me, "check").disconnect();

        account.findViewById(R.id.my_vcard_photo).performClick();
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.cd_btn_local_img).performClick();
        Bitmap picture = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        AppHarness.result(account, 3021, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        AppHarness.waitFor("the avatar", 10000, () -> "头像更新成功......".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theMessageModeAndNotificationSwitchesAreKept() throws Exception {
        settings().findViewById(R.id.settings_message_mode).performClick();
        SettingMessageMode mode = (SettingMessageMode) AppHarness.next();
        ((RadioButton) mode.findViewById(R.id.ckb_save_mode)).setChecked(true);
        SettingsMessageNotification switches = AppHarness.open(SettingsMessageNotification.class, new Intent());
        Button sound = switches.findViewById(R.id.settings_message_notification_item4);
        assertEquals("新消息声音", sound.getText().toString());
        AppHarness.tap(sound);

        AppHarness.stopAll();
        AppHarness.phone();
        assertTrue(((RadioButton) AppHarness.open(SettingMessageMode.class, new Intent())
                .findViewById(R.id.ckb_save_mode)).isChecked());
        assertEquals(2, AppEnv.getMessageMode(AppHarness.app()));
        AppHarness.open(SettingsMessageNotification.class, new Intent());
        assertFalse(android.preference.PreferenceManager.getDefaultSharedPreferences(AppHarness.app())
                .getBoolean("sound_notify_for_new_message", true));
    }

    @Test
    public void feedbackReachesAFeedbackAccountAndEmptyFeedbackIsRefused() throws Exception {
        settings().findViewById(R.id.settings_feedback).performClick();
        SettingFeedback feedback = (SettingFeedback) AppHarness.next();
        feedback.findViewById(R.id.btn_submit).performClick();
        assertEquals("您还没输入呢", ShadowToast.getTextOfLatestToast());

        String text = "feedback " + me.jid;
        // The feedback accounts are online first, so the text reaches them as it is sent, and
        // no reader of another run takes it from the store of kept messages.
        Set<String> got = ConcurrentHashMap.newKeySet();
        List<XMPPConnection> readers = new ArrayList<>();
        try {
            for (int i = 0; i < 10; i++) {
                AppHarness.Account reader = new AppHarness.Account();
                reader.jid = "10000" + i;
                reader.pwd = "feedback";
                XMPPConnection c = AppHarness.client(reader, "reader", "feedback.example");
                readers.add(c);
                c.addPacketListener(m -> got.add(String.valueOf(((Message) m).getBody())), new PacketTypeFilter(Message.class));
                c.sendPacket(new org.jivesoftware.smack.packet.Presence(org.jivesoftware.smack.packet.Presence.Type.available));
            }
            ((EditText) feedback.findViewById(R.id.input_suggestion)).setText(text);
            feedback.findViewById(R.id.btn_submit).performClick();
            assertEquals("已发出，谢谢您！", ShadowToast.getTextOfLatestToast());
            AppHarness.waitFor("the feedback at a feedback account", 10000, () -> got.contains(text));
        } finally {
            for (XMPPConnection c : readers) {
                c.disconnect();
            }
        }
    }

    @Test
    public void theUpdateCheckSaysUpToDateOrDownloadsTheNewVersion() throws Exception {
        SettingsMain settings = settings();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        settings.findViewById(R.id.settings_check_update).performClick();
        AppHarness.waitFor("the answer", 10000, () -> "已经是最新的版本".equals(ShadowToast.getTextOfLatestToast()));

        AppHarness.standIn("update?v=1.0.1&tips=fixes&jid=" + me.jid);
        settings.findViewById(R.id.settings_check_update).performClick();
        UpdateScreen update = AppHarness.waitForScreen(UpdateScreen.class, 10000);
        AppHarness.open(MainTabBase.class, new Intent());
        assertEquals("发现新版本 1.0.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        File apk = new File("/sdcard/kouxin/update/kouxin.apk");
        // Both offers fetch the package at the address that the check gave.
        AppHarness.answerDialog(true);
        AppHarness.waitFor("the offered download", 20000, () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apk.delete());
        ShadowToast.reset();
        update.findViewById(R.id.ud_btn_ok).performClick();
        AppHarness.waitFor("the download", 20000, () -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(apk.length() > 64 * 1024);
    }
}
