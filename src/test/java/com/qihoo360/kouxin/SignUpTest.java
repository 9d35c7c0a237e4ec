package com.qihoo360.kouxin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ViewFlipper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.login.AgreementActivity;
import com.qihoo360.kouxin.ui.login.PrivacyActivity;
import com.qihoo360.kouxin.ui.login.RegisterStep1;
import com.qihoo360.kouxin.ui.login.RegisterStep2;
import com.qihoo360.kouxin.ui.login.RegisterStep3;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep2;
import com.qihoo360.kouxin.ui.login.UserGuideActivity;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.AccountPrefs;

@RunWith(AppRunner.class)
public class SignUpTest {
    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    @Test
    public void anSmsFromThePhoneRegistersItThroughTheGuideToTheMainScreen() throws Exception {
        AppHarness.ownCard();
        AppHarness.Account me = AppHarness.newPhone("New");
        AppHarness.usePhone(me);
        AppHarness.startServices();
        UpSmsRegisterStep1 step1 = AppHarness.open(UpSmsRegisterStep1.class, new Intent());
        step1.findViewById(R.id.btn_enroll).performClick();
        AppHarness.answerDialog(true);
        AppHarness.deliverSentSms(me);

        UpSmsRegisterStep2 step2 = AppHarness.waitForScreen(UpSmsRegisterStep2.class, 1000);
        ((EditText) step2.findViewById(R.id.et_nickname)).setText("New");
        step2.findViewById(R.id.btn_register).performClick();
        AppHarness.answerDialog(true);
        UserGuideActivity guide = AppHarness.waitForScreen(UserGuideActivity.class, 30000);
        assertTrue(BgService.client.isLoggedIn());
        assertEquals(me.mobile, AccountPrefs.getInstance(guide).getAccountInfo().getAvatarUrl());

        ViewFlipper pages = guide.findViewById(R.id.view_flipper);
        for (int page = 1; page < pages.getChildCount(); page++) {
            AppHarness.tap(pages.getCurrentView());
            assertEquals(page, pages.getDisplayedChild());
        }
        AppHarness.tap(pages.getCurrentView());
        AppHarness.waitForScreen(MainTabBase.class, 1000);
    }

    @Test
    public void aCodeTextedToThePhoneRegistersItAndAWrongCodeDoesNot() throws Exception {
        AppHarness.ownCard();
        AppHarness.Account me = AppHarness.newPhone("Coded");
        AppHarness.usePhone(me);
        AppHarness.startServices();
        RegisterStep1 step1 = AppHarness.open(RegisterStep1.class, new Intent());
        ((EditText) step1.findViewById(R.id.et_enroll_account)).setText(me.mobile);
        step1.findViewById(R.id.btn_enroll).performClick();
        RegisterStep2 step2 = AppHarness.waitForScreen(RegisterStep2.class, 10000);
        String code = AppHarness.standIn("sms/mt?to=" + me.mobile).replaceAll("\\D", "");

        RegisterStep3 wrong = enterCode(step2, code.equals("0000") ? "1111" : "0000");
        ((EditText) wrong.findViewById(R.id.et_nickname)).setText("Coded");
        wrong.findViewById(R.id.btn_register).performClick();
        AppHarness.answerDialog(false);
        AppHarness.waitFor("the refusal", 10000, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(AppHarness.app()).peekNextStartedActivity());
        assertTrue(TextUtils.isEmpty(AccountPrefs.getInstance(wrong).getAccountInfo().getAccount()));

        step1.findViewById(R.id.btn_enroll).performClick();
        step2 = AppHarness.waitForScreen(RegisterStep2.class, 10000);
        code = AppHarness.standIn("sms/mt?to=" + me.mobile).replaceAll("\\D", "");
        RegisterStep3 step3 = enterCode(step2, code);
        ((EditText) step3.findViewById(R.id.et_nickname)).setText("Coded");
        step3.findViewById(R.id.btn_register).performClick();
        AppHarness.answerDialog(true);
        AppHarness.waitForScreen(UserGuideActivity.class, 30000);
        assertTrue(BgService.client.isLoggedIn());
    }

    @Test
    public void anEmptyNicknameAndARefusedSmsStopTheSignUp() throws Exception {
        AppHarness.usePhone(AppHarness.newPhone(""));
        AppHarness.startServices();
        UpSmsRegisterStep1 step1 = AppHarness.open(UpSmsRegisterStep1.class, new Intent());
        step1.findViewById(R.id.btn_enroll).performClick();
        AppHarness.answerDialog(false);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        assertNull(shadowOf(AppHarness.app()).peekNextStartedActivity());

        UpSmsRegisterStep2 step2 = AppHarness.open(UpSmsRegisterStep2.class,
                new Intent().putExtra("password", "x"));
        step2.findViewById(R.id.btn_register).performClick();
        assertEquals("请填写正确的昵称，最长32个字符", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewFlipper) step2.findViewById(R.id.view_flipper)).getDisplayedChild());
    }

    @Test
    public void theAgreementAndThePrivacyPagesOpen() throws Exception {
        AppHarness.phone();
        UpSmsRegisterStep1 step1 = AppHarness.open(UpSmsRegisterStep1.class, new Intent());
        step1.findViewById(R.id.tv_policy_agreement).performClick();
        showsPage(AppHarness.next(), "file:///android_asset/license_agreement.htm");
        step1.findViewById(R.id.tv_policy_privacy).performClick();
        showsPage(AppHarness.next(), "file:///android_asset/privacy_protect.htm");
    }

    private static void showsPage(android.app.Activity page, String url) throws Exception {
        WebView web = page.findViewById(R.id.webview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }

    private static RegisterStep3 enterCode(RegisterStep2 step2, String code) {
        ((EditText) step2.findViewById(R.id.et_authcode)).setText(code);
        step2.findViewById(R.id.btn_go_back).performClick();
        return AppHarness.waitForScreen(RegisterStep3.class, 1000);
    }
}
