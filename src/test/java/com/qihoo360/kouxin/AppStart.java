package com.qihoo360.kouxin;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import com.qihoo360.kouxin.ui.login.UpSmsRegisterStep1;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

/**
 * The start (README): after stubs/start, the app from its launcher with its own MainApplication,
 * BgService and DataService; a picture of each screen it shows goes to target/screens/.
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    @Test
    public void aNewUserSeesTheLauncher() throws Exception {
        AppHarness.phone();
        AppHarness.startServices();
        UpSmsRegisterStep1 launcher = AppHarness.open(UpSmsRegisterStep1.class, new Intent());
        AppHarness.screenshot(launcher, "launcher");
        assertEquals(launcher.getString(R.string.reg_policy_agreement),
                ((android.widget.TextView) launcher.findViewById(R.id.tv_policy_agreement)).getText().toString());
        assertTrue(((Button) launcher.findViewById(R.id.btn_enroll)).isEnabled());
    }

    @Test
    public void aRegisteredUserGoesOnToTheMainScreen() throws Exception {
        AppHarness.signIn(AppHarness.newAccount("Me"));
        AppHarness.startServices();
        AppHarness.open(UpSmsRegisterStep1.class, new Intent());
        Activity main = AppHarness.next();
        assertTrue(main instanceof MainTabBase);
        AppHarness.screenshot(main, "main");
    }
}
