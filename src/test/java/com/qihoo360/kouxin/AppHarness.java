package com.qihoo360.kouxin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import com.qihoo360.kouxin.service.BgService;

import standin.PhoneProviders;

import unnamed.AccountPrefs;
import unnamed.ChatDataStore;
import unnamed.LoginHelper;
import unnamed.Utils;

/**
 * What the tests share: the phone (IMEI and IMSI), accounts on the servers of stubs/start, the
 * app's started services, and a second client for the other side of a chat.
 */
public class AppHarness {

    /** An account on the servers; pwd is md5(imei + imsi), as the phone computes it. */
    public static class Account {
        public String jid, pwd, mobile, imei, imsi, nickname;
    }

    private static final List<ServiceController<?>> services = new ArrayList<>();
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    private static ThreadPoolExecutor tasks;
    private static FileLock card;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone of its own (IMEI, SIM, mobile number) for a user not yet registered. */
    public static Account newPhone(String nickname) {
        Account a = new Account();
        String n = UUID.randomUUID().toString().replaceAll("[^0-9]", "") + "0000000000";
        a.imei = "35" + n.substring(0, 13);
        a.imsi = "46000" + n.substring(0, 10);
        a.mobile = "138" + n.substring(2, 10);
        a.nickname = nickname;
        a.pwd = Utils.md5HexOfString(a.imei + a.imsi);
        return a;
    }

    /** A new account on the stand-in and prosody, as a registration makes it. */
    public static Account newAccount(String nickname) throws Exception {
        Account a = newPhone(nickname);
        a.jid = standIn("account?mobile=" + a.mobile + "&pwd=" + a.pwd + "&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        return a;
    }

    /** What the settings do when the user changes the password: on the servers and the phone. */
    public static void changePassword(Account a, String pwd) throws Exception {
        a.pwd = pwd;
        standIn("account?jid=" + a.jid + "&pwd=" + URLEncoder.encode(pwd, "UTF-8"));
        AccountPrefs.getInstance(app()).setPasswd(pwd);
    }

    /**
     * The phone's parts a test starts from: background tasks on threads of this test alone, its
     * contacts, call log and SMS store (stubs/android), a media
     * stack on which every sound and recording plays for a second, telephony with SMS, and storage.
     */
    public static void phone() {
        if (tasks == null) {
            tasks = (ThreadPoolExecutor) Executors.newCachedThreadPool();
            ShadowPausedAsyncTask.overrideExecutor(tasks);
            Robolectric.setupContentProvider(PhoneProviders.Contacts.class, ContactsContract.AUTHORITY);
            Robolectric.setupContentProvider(PhoneProviders.CallLog.class, CallLog.AUTHORITY);
            Robolectric.setupContentProvider(PhoneProviders.Sms.class, "sms");
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY_MESSAGING, true);
        Settings.Secure.putInt(app().getContentResolver(), "usb_mass_storage_enabled", 1);
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    /**
     * The app names its folder on the card, /sdcard/kouxin, outright, and every run on this machine
     * has the one /sdcard: a test that writes or clears files there has the card to itself, from
     * here until stopAll, while a run beside it waits.
     */
    public static void ownCard() throws Exception {
        new File("/sdcard").mkdirs();
        card = FileChannel.open(Path.of("/sdcard/.owner"), StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
    }

    /** This phone becomes the user's phone: its IMEI and a ready SIM. */
    public static void usePhone(Account a) {
        phone();
        TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId(a.imei);
        shadowOf(tm).setSubscriberId(a.imsi);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /** The SMS the phone last sent reaches the gateway, from the user's mobile number. */
    public static void deliverSentSms(Account from) throws Exception {
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        standIn("sms/mo?from=" + from.mobile + "&to=" + sms.getDestinationAddress()
                + "&text=" + URLEncoder.encode(String.join("", sms.getParts()), "UTF-8"));
    }

    /**
     * Answers the dialog on the screen, as the user taps its OK or cancel button: the app's own
     * buttons, or else the plain dialog's.
     */
    public static void answerDialog(boolean ok) {
        Dialog d = ShadowDialog.getLatestDialog();
        int[] buttons = ok ? new int[] {R.id.ddx_dual_btn_ok, R.id.ddx_single_btn_ok, R.id.ddx_btn_ok}
                : new int[] {R.id.ddx_dual_btn_cancel, R.id.ddx_btn_cancel};
        View answer = ((AlertDialog) d).getButton(ok ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE);
        for (int id : buttons) {
            View b = d.findViewById(id);
            if (b != null && b.isShown()) {
                answer = b;
                break;
            }
        }
        answer.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the app asks for the given screen, then opens it. */
    public static <T extends Activity> T waitForScreen(Class<T> screen, long millis) {
        waitFor(screen.getSimpleName(), millis, () -> {
            Intent i = shadowOf(app()).peekNextStartedActivity();
            if (i != null && !i.getComponent().getClassName().equals(screen.getName())) {
                shadowOf(app()).getNextStartedActivity();
            }
            return i != null && i.getComponent().getClassName().equals(screen.getName());
        });
        return screen.cast(next());
    }

    /** The phone becomes the account's phone, and the account is saved as registration saves it. */
    public static void signIn(Account a) {
        usePhone(a);
        AccountPrefs prefs = AccountPrefs.getInstance(app());
        prefs.saveAccount(a.jid, a.pwd, a.mobile, false);
        prefs.setNickName(a.nickname);
        prefs.setAccountActivated(true);
        // Never the app's default public address: a failed dispatch must fail here.
        BgService.client.connectToServerUrl("127.0.0.1:1");
    }

    /** Runs the services the app has asked to start, as the phone would. */
    public static void startServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Service.class);
                services.add(Robolectric.buildService(c, intent).create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Binding by the service's action reaches the running BgService.
        for (ServiceController<?> s : services) {
            if (s.get() instanceof BgService) {
                Intent bind = new Intent("com.qihoo360.kouxin.service.BACKGROUND_SERVICE").setPackage(app().getPackageName());
                shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
                        new ComponentName(app(), BgService.class), s.get().onBind(bind));
            }
        }
    }

    /** Opens a screen as the phone does, through its whole start. */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Opens the screen the app last asked for, as the phone does. */
    public static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        try {
            return open(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A finger down and up on the view, as a tap. */
    public static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Saves a picture of the screen to target/screens/NAME.png. */
    public static void screenshot(Activity screen, String name) throws Exception {
        View v = screen.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Hands a screen that is open a new intent, as the phone does for a notification. */
    public static void deliver(Activity screen, Intent intent) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                c.newIntent(intent);
            }
        }
    }

    /** Returns a result to the screen that asked for it, as the phone does. */
    public static void result(Activity screen, int requestCode, int resultCode, Intent data) throws Exception {
        java.lang.reflect.Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(screen, requestCode, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaves a screen, as the back key does. */
    public static void close(Activity screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                c.pause().stop().destroy();
            }
        }
    }

    /** Closes the screens, stops the services and clears what the app keeps in statics. */
    public static void stopAll() throws Exception {
        Exception failure = null;
        try {
            shadowOf(Looper.getMainLooper()).idle();
            for (ActivityController<?> c : screens) {
                if (!c.get().isDestroyed()) {
                    c.pause().stop().destroy();
                }
            }
        } catch (Exception e) {
            failure = e;
        }
        screens.clear();
        try {
            for (ServiceController<?> s : services) {
                // The reconnect task waits out its back-off even after a login; the phone lets it.
                if (s.get() instanceof BgService && BgService.getReconnectTask((BgService) s.get()) != null) {
                    BgService.getReconnectTask((BgService) s.get()).cancel(true);
                }
                s.destroy();
            }
        } catch (Exception e) {
            failure = failure == null ? e : failure;
        }
        services.clear();
        if (BgService.client != null) {
            BgService.client.disconnect();
        }
        if (tasks != null) {
            tasks.shutdownNow();
            tasks.awaitTermination(10, TimeUnit.SECONDS);
            tasks = null;
        }
        BgService.client = null;
        ChatDataStore.buddyCache.clear();
        unnamed.SessionHolder.config = null;
        unnamed.AppEnv.shown = false;
        setStatic(AccountPrefs.class, "instance", null);
        setStatic(AccountPrefs.class, "preferences", null);
        setStatic(LoginHelper.class, "instance", null);
        if (card != null) {
            card.channel().close();
            card = null;
        }
        if (failure != null) {
            throw failure;
        }
    }

    static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, or fails after the timeout. */
    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Runs the main looper until the app's background tasks have ended and the looper has nothing
     * left; the reconnect task alone (BgService.initialized) may still wait out its back-off.
     */
    public static void waitForTasks(long millis) {
        // The count goes first: a task hands its result to the looper before it stops counting.
        waitFor("the background tasks", millis, () -> tasks.getActiveCount() == (BgService.initialized ? 1 : 0)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** A client of the account's own, standing for another phone. */
    public static XMPPConnection client(Account a, String resource) throws Exception {
        return client(a, resource, "chat.example");
    }

    public static XMPPConnection client(Account a, String resource, String domain) throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, domain);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        config.setReconnectionAllowed(false);
        config.setSendPresence(true);
        XMPPConnection c = new XMPPConnection(config);
        c.connect();
        c.login(a.jid, a.pwd, resource);
        return c;
    }

    /**
     * Makes two accounts buddies both ways, each naming the other by its nickname, with the vCards
     * (nickname and mobile) their phones publish.
     */
    public static void befriend(Account a, Account b) throws Exception {
        XMPPConnection ca = client(a, "setup");
        XMPPConnection cb = client(b, "setup");
        try {
            publishVCard(ca, a);
            publishVCard(cb, b);
            ca.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            cb.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
            ca.getRoster().createEntry(b.jid + "@chat.example", b.nickname, null);
            cb.getRoster().createEntry(a.jid + "@chat.example", a.nickname, null);
            long end = System.currentTimeMillis() + 10000;
            while (!(isBoth(ca, b) && isBoth(cb, a)) && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
        } finally {
            ca.disconnect();
            cb.disconnect();
        }
    }

    static void publishVCard(XMPPConnection c, Account a) throws Exception {
        VCard card = new VCard();
        card.setNickName(a.nickname);
        card.setPhoneHome("CELL", a.mobile);
        card.save(c);
    }

    private static boolean isBoth(XMPPConnection c, Account other) {
        org.jivesoftware.smack.RosterEntry e = c.getRoster().getEntry(other.jid + "@chat.example");
        return e != null && e.getType() == org.jivesoftware.smack.packet.RosterPacket.ItemType.both;
    }

    /** A contact in the phone's address book, as its contacts app saves one. */
    public static long addContact(String name, String... numbers) {
        ContentResolver cr = app().getContentResolver();
        ContentValues raw = new ContentValues();
        long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, raw));
        ContentValues v = new ContentValues();
        v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        v.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
        cr.insert(ContactsContract.Data.CONTENT_URI, v);
        for (String number : numbers) {
            v.clear();
            v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
            v.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            v.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            v.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            cr.insert(ContactsContract.Data.CONTENT_URI, v);
        }
        return id;
    }

    /** Long-presses the row and picks the menu entry, as the user does. */
    public static void choose(ListView rows, int row, String entry) {
        rows.showContextMenuForChild(rows.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (entry.equals(String.valueOf(menu.getListView().getItemAtPosition(i)))) {
                shadowOf(menu).clickOnItem(i);
                waitFor("the menu's action", 1000, () -> true);
                return;
            }
        }
        throw new AssertionError("no menu entry " + entry);
    }

    /** The rows of a table of the phone or the app. */
    public static int count(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    /** Calls one of the stand-in's hooks and returns its answer. */
    public static String standIn(String hook) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://dispatch.example/_admin/" + hook).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }
}
