package com.qihoo360.kouxin;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;

import unnamed.AccountPrefs;
import unnamed.AppEnv;
import unnamed.MutableButtonDialog;

@RunWith(AppRunner.class)
public class LoginTest {
    @After
    public void tearDown() throws Exception {
        AppHarness.stopAll();
    }

    @Test
    public void serviceTakesTheServerFromDispatchAndLogsIn() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());
        assertEquals(5222, AccountPrefs.getInstance(AppHarness.app()).getXmppServerPort());
    }

    @Test
    public void aSecondLoginElsewhereKicksThisPhoneOff() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.signIn(me);
        AppHarness.startServices();
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        AppHarness.waitFor("login", 20000, () -> BgService.client.isLoggedIn());

        XMPPConnection elsewhere = AppHarness.client(me, "Smack");
        AppHarness.waitFor("the kick-off", 10000, () -> AppEnv.isConnectionTurnedOff(main) && kickOffShown());
        elsewhere.disconnect();
    }

    @Test
    public void aPasswordTheServerNoLongerTakesIsReportedAsAKickOff() throws Exception {
        AppHarness.Account me = AppHarness.newAccount("Me");
        AppHarness.standIn("account?jid=" + me.jid + "&pwd=changed");
        AppHarness.signIn(me);
        // The screen is up before the server's answer, as on the phone, where it takes far longer.
        MainTabBase main = AppHarness.open(MainTabBase.class, new Intent());
        AppHarness.startServices();
        AppHarness.waitFor("the kick-off", 20000, () -> AppEnv.isConnectionTurnedOff(main) && kickOffShown());
        assertFalse(BgService.client.isLoggedIn());
    }

    /** The flag is set before the kick-off broadcast reaches the screen, so both are awaited. */
    private static boolean kickOffShown() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MutableButtonDialog && d.isShowing();
    }
}
