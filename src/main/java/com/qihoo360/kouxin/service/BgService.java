/*
 * Keeps a sticky background service alive that owns the shared chat client, watches SMS, thread
 * and contact content, and runs the SMS import, reconnect and address book sync tasks. It also
 * fetches recommended buddies over HTTP into the chat store. onCreate registers the network, login
 * and logout receivers and the contact observer. For an activated, valid account it then starts
 * SMS monitoring and possibly a reconnect, and onDestroy undoes all of this and drops the client.
 * Helper classes get this instance and reach its private state and methods through the static
 * accessors at the end of the class.
 */
package com.qihoo360.kouxin.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ServiceCallback;
import unnamed.ContactUtils;
import unnamed.AppEnv;
import unnamed.ChatDataStore;
import unnamed.BuddyRecord;
import unnamed.MessageRecord;
import unnamed.ConnectRunnable;
import unnamed.UploadRunnable;
import unnamed.SmsReceiver;
import unnamed.NetStateReceiver;
import unnamed.LoginReceiver;
import unnamed.ReconnectCancelReceiver;
import unnamed.ContactObserver;
import unnamed.ServiceConnectionCallback;
import unnamed.AddressBookSyncTask;
import unnamed.PeriodicSyncRunnable;
import unnamed.ConnectionErrorHandler;
import unnamed.InitSmsTask;
import unnamed.ReconnectTask;
import unnamed.SmsHandler;
import unnamed.SmsObserver;
import unnamed.ThreadObserver;
import unnamed.BgServiceRunner;
import unnamed.IBgServiceStub;
import unnamed.SmackManager;
import unnamed.MessageRecord2;
import unnamed.AccountPrefs;
import unnamed.Utils;
import unnamed.HttpClient2;

public class BgService extends Service implements ServiceCallback {

    /**
     * Created by BootActionReceiver before the service starts. onCreate dereferences it on the
     * activated-account path, and onDestroy disconnects it and resets it to null.
     */
    public static SmackManager client = null;
    public static boolean initialized = false;
    final String TAG = "BgService";

    /**
     * Message codes for smsHandler. releaseSmsMonitor removes both before dropping the handler.
     */
    private final int MSG_LOAD_SMS = 1;
    private final int MSG_CHECK_SMS = 2;
    private final int maxTextLength = 14;
    private final int maxRetries = 200;
    private final int maxConcurrentTasks = 3;

    /**
     * Loaded from resources in onCreate and read by helpers through getVoicePrefix.
     */
    private String voicePrefix;

    /**
     * Non-null while an address book sync is referenced. syncAddressBook uses it to choose between
     * starting a task and deferring, and helpers reset it through setRefreshTask.
     */
    private AddressBookSyncTask refreshTask = null;
    private SmsObserver smsObserver = null;
    private ThreadObserver threadObserver = null;
    private HandlerThread smsHandlerThread = null;
    private SmsHandler smsHandler = null;

    private ContentResolver resolver = null;

    /**
     * Zero until set. Only the static accessors getLastSyncTime and setLastSyncTime touch it.
     */
    private long lastSyncTime = 0;

    private BroadcastReceiver smsReceiver = null;

    private InitSmsTask initSmsTask = null;
    /**
     * A Service is constructed on the main thread, so this handler runs everything posted to it
     * there.
     */
    private Handler mainHandler = new Handler();

    /**
     * Projection columns for SMS queries, public so helper classes can use them.
     */
    public final String[] smsColumns = new String[]{
            BaseColumns._ID,
            Sms.ADDRESS,
            Sms.BODY,
            Sms.DATE,
            Sms.READ,
            Sms.TYPE,
            Sms.STATUS
    };

    /**
     * Each helper below receives this service instance and calls back through the static
     * accessors.
     */
    public Runnable recommendRunnable = new ConnectRunnable(BgService.this);
    BroadcastReceiver connectionReceiver = new NetStateReceiver(BgService.this);
    BroadcastReceiver loginReceiver = new LoginReceiver(BgService.this);
    BroadcastReceiver logoutReceiver = new ReconnectCancelReceiver(BgService.this);
    private BgServiceRunner recommendRefreshRunnable = new BgServiceRunner(BgService.this);

    private ContentObserver contactObserver = new ContactObserver(BgService.this, null);
    /**
     * Returned unchanged by onBind for every bind request.
     */
    private final IBgServiceStub binder = new ServiceConnectionCallback(BgService.this);

    private ReconnectTask reconnectTask = null;

    Runnable initRunnable = new PeriodicSyncRunnable(BgService.this);

    /**
     * Sent as an ordered broadcast, so receivers run one at a time by priority and a
     * higher-priority one can stop delivery to the rest.
     */
    private void broadcastConnectionState(int connectionState) {
        Intent intent = new Intent("com.qihoo360.gaoyaguo.connectionchange");
        intent.putExtra("com.qihoo360.gaoyaguo.extra.connectionstate", connectionState);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Skips the notification when the chat screen is open for the same number or the new-message
     * preference is off (default on). The name falls back from the contact name, to the stored
     * buddy looked up by that number, to the raw number itself.
     */
    private void showNewMessageNotification(Context context, MessageRecord message) {
        boolean isActive = !TextUtils.isEmpty(SingleChatDetail.activePhoneNumber) && SingleChatDetail.activePhoneNumber.equals(message.phoneNumber);

        if (!isActive) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

            boolean expectNotify = preferences.getBoolean("notify_for_new_message", true);

            if (expectNotify) {
                String name = ContactUtils.getContactName(context.getContentResolver(), message.phoneNumber);

                if (name == null) {
                    BuddyRecord record = ChatDataStore.getBuddyByPhoneMd5(context.getContentResolver(), message.phoneNumber);
                    name = record != null ? record.displayName : message.phoneNumber;
                }

                Intent intent = new Intent(context, MainTabBase.class);
                intent.setAction("com.qihoo360.kouxin.START_CHAT_BY_THREAD_ID");
                // CLEAR_TOP together with SINGLE_TOP reuses an existing MainTabBase on top of the
                // stack instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);

                intent.putExtra("com.qihoo360.gaoyaguo.extra.thread_id", message.threadId);
                intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", message.phoneNumber);
                intent.putExtra("com.qihoo360.gaoyaguo.extra.fromsmsnotify", "1");

                // The same formatted text is passed twice, around the title. The sound flag comes
                // from its own preference, which defaults to true.
                String text = String.format(context.getString(R.string.notification_new_message_content), name, message.body);
                Utils.showNotification(context,
                                       intent,
                                       text,
                                       context.getString(R.string.notification_new_message_title),
                                       text,
                                       AppEnv.dialogIdInvite,
                                       preferences.getBoolean("sound_notify_for_new_message", true));
            }
        }
    }

    /**
     * Returns true only if the account name is non-empty and the JSON has result above zero and a
     * non-empty data array; the stored recommendations are then replaced. An empty response or a
     * JSON error before the delete leaves the stored list untouched. An error inside the loop
     * leaves only the rows inserted so far.
     */
    private boolean getRecommendedBuddies(boolean bfresh) {
        Utils.doNothing(TAG, "getRecommendedBuddies ------------------------------ bfresh:" + bfresh);

        boolean result = false;

        MessageRecord2 account = AccountPrefs.getInstance(this).getAccountInfo();

        if (TextUtils.isEmpty(account.getAccount())) {
            return false;
        }

        String buddies = fetchRecommendationJson(this, bfresh);

        Utils.doNothing(TAG, "=====getRecommendation is [" + buddies + "]");

        if (!TextUtils.isEmpty(buddies)) {
            try {
                JSONObject buddieJson = new JSONObject(buddies);
                int ret = (Integer) buddieJson.get("result");
                JSONArray bodyArray = buddieJson.getJSONArray("data");

                if (ret > 0 && bodyArray != null && bodyArray.length() > 0) {
                    // Deleting first makes the insert loop a full replacement rather than a merge.
                    ChatDataStore.deleteRecommendBuddies(getContentResolver());
                    String msg = (String) buddieJson.get("msg");

                    for (int i = 0; i < bodyArray.length(); ++i) {
                        JSONObject record = (JSONObject) bodyArray.opt(i);
                        BuddyRecord buddy = new BuddyRecord();
                        String sName = record.getString("jid");
                        String recommendPath = record.getString("path");
                        String nickname = record.getString("nickname");
                        String phoneNumber = record.getString("mobile");
                        String photoPath = record.getString("face");

                        // The server jid gets the chat domain suffix, the mobile field is stored
                        // as phoneMd5, and sourceType is fixed at 2 for every row from this list.
                        buddy.accountName = sName + "@im.example";
                        buddy.displayName = nickname;
                        buddy.photoPath = null;
                        buddy.phoneMd5 = phoneNumber;
                        buddy.recommendPath = recommendPath;
                        buddy.sourceType = 2;

                        ChatDataStore.insertRecommendBuddy(getContentResolver(), buddy);
                    }

                   result = true;
                } else {
                    Utils.doNothing(TAG, "getRecommendedBuddies ret is :" + ret + HttpClient2.getErrorDescription(ret));
                }

            } catch (JSONException e) {
                e.printStackTrace();

                result = false;
            }
        }

        return result;
    }

    /**
     * Observers, thread and handler are created only when null, so repeated calls never register
     * twice. Every call still restarts the SMS import and reposts initRunnable, removing a pending
     * copy first so only one stays queued.
     */
    private void initSmsMonitor() {
        if (smsObserver == null) {
            smsObserver = new SmsObserver(this);
            getContentResolver().registerContentObserver(Sms.CONTENT_URI, true, smsObserver);
        }

        if (threadObserver == null) {
            threadObserver = new ThreadObserver(this);
            getContentResolver().registerContentObserver(Threads.CONTENT_URI, true, threadObserver);
        }

        if (smsHandlerThread == null) {
            // SmsHandler needs the looper of a started thread, so start must come before the
            // handler is built below.
            smsHandlerThread = new HandlerThread("SmsHandlerThread");
            smsHandlerThread.start();
        }

        if (smsHandler == null) {
            smsHandler = new SmsHandler(this, smsHandlerThread.getLooper());
        }

        loadSms();//同步短信

        mainHandler.removeCallbacks(initRunnable);
        mainHandler.post(initRunnable);
    }

    /**
     * 重新启动加载短信的任务
     */
    private void loadSms() {
        // Cancels, with interrupt, any import still running so at most one InitSmsTask is live. An
        // AsyncTask instance can execute only once, hence a new one on every call.
        Utils.doNothing(TAG, "loadSms2Kouxin ---------------- mInitSmsTask:" + initSmsTask);

        if (initSmsTask != null) {
            initSmsTask.cancel(true);
            initSmsTask = null;
        }

        initSmsTask = new InitSmsTask(this);
        initSmsTask.execute();
    }

    /**
     * Tells listeners whether SMS import is in progress; helpers call it through
     * broadcastInitSmsState.
     */
    private void broadcastInitSmsState(boolean isSyncing) {
        Intent intent = new Intent("com.qihoo360.gaoyaguo.INIT_SMS");
        intent.putExtra("com.qihoo360.gaoyaguo.extra.init_sms_doing", isSyncing);

        sendBroadcast(intent);
    }

    /**
     * Undoes initSmsMonitor and also removes the SMS receiver. All steps share one try, so an
     * exception in one step skips the remaining steps and is only printed.
     */
    private void releaseSmsMonitor() {
        try {
            if (initSmsTask != null) {
                initSmsTask.cancel(true);
                initSmsTask = null;
            }

            if (smsObserver != null) {
                getContentResolver().unregisterContentObserver(smsObserver);
                smsObserver = null;
            }

            if (threadObserver != null) {
                getContentResolver().unregisterContentObserver(threadObserver);
                threadObserver = null;
            }

            if (smsHandlerThread != null) {
                // Quitting the looper ends the handler thread and discards its pending messages.
                smsHandlerThread.getLooper().quit();

                smsHandlerThread = null;
            }

            if (smsHandler != null) {
                smsHandler.removeMessages(MSG_LOAD_SMS);
                smsHandler.removeMessages(MSG_CHECK_SMS);

                smsHandler = null;
            }

            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers only once while smsReceiver is null. The priority is one below the maximum when
     * that package is installed, and the maximum otherwise. Higher-priority receivers of the
     * ordered SMS_RECEIVED broadcast run earlier.
     */
    private void registerSmsReceiver() {
        if (smsReceiver == null) {
            IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");

            if (Utils.isPackageInstalled(this, "com.qihoo360.mobilesafe")) {
                filter.setPriority(Integer.MAX_VALUE - 1);
            } else {
                filter.setPriority(Integer.MAX_VALUE);
            }

            // createSmsReceiver assigns smsReceiver, which the registration below needs.
            createSmsReceiver();

            registerReceiver(smsReceiver, filter);
        }
    }

    private boolean loadRecommendedBuddies() {
        return getRecommendedBuddies(false);
    }

    /**
     * Replaces the stored reference without cancelling a task already referenced there.
     */
    private void startReconnectTask() {
        reconnectTask = new ReconnectTask(this);
        reconnectTask.execute();
    }

    private void createSmsReceiver() {
        smsReceiver = new SmsReceiver(this);
    }

    /**
     * Builds a GET URL from URL-encoded account fields and passes fresh through to the request. It
     * returns the body decoded with the platform default charset, or null when the request yields
     * no data.
     */
    public String fetchRecommendationJson(Context context, boolean fresh) {
        MessageRecord2 account = AccountPrefs.getInstance(context).getAccountInfo();
        StringBuffer buffer = new StringBuffer();
        buffer.append("http://recommend.example/talk/recomm_friend");
        buffer.append("?jid=").append(encodeParam(account.getAccount()));
        buffer.append("&pwd=").append(encodeParam(account.getNickname()));
        buffer.append("&plat=android&client=android");

        String url = buffer.toString();

        HttpClient2 httpClient = new HttpClient2();
        byte[] data = httpClient.request(url, 0, null, fresh);

        if (data != null) {
            String buddies = new String(data);
            return buddies;
        }

        return null;
    }

    /**
     * Null stays null, and StringBuffer.append then writes the text null into the URL. If UTF-8
     * were unsupported, the raw value would be returned.
     */
    public static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    @Override
    public void scheduleUpload() {
        // Each call queues its own UploadRunnable on the main thread, to run 10000 ms (10 seconds)
        // later.
        mainHandler.postDelayed(new UploadRunnable(this), 10000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Utils.doNothing(TAG, "onCreate");

        resolver = getContentResolver();
        voicePrefix = getResources().getString(R.string.sms_voice_part1);

        // Only a client that exists at this point gets the error listener.
        if (client != null) {
            client.setEventListener(new ConnectionErrorHandler(this));
        }

        registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(loginReceiver, new IntentFilter("com.qihoo360.gaoyaguo.message.login"));
        registerReceiver(logoutReceiver, new IntentFilter("com.qihoo360.gaoyaguo.message.logout"));
        getContentResolver().registerContentObserver(ContactUtils.getContactsUri(), true, contactObserver);

        // SMS monitoring starts only for an activated, valid account. A reconnect is started only
        // if AppEnv does not report the connection turned off, the client is not logged in and a
        // network is connected.
        if (AccountPrefs.getInstance(this).isAccountActivated() && AppEnv.isCurrentAccountValid(this)) {
            initSmsMonitor();//初始化智能短信

            if (!AppEnv.isConnectionTurnedOff(this)) {
                if (!client.isLoggedIn()) {
                    if (Utils.isNetworkConnected(this)) {
                        startReconnectTask();
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        Utils.doNothing(TAG, "onDestroy");

        // SMS monitoring is released first. The three receivers and the contact observer are then
        // unregistered, matching their registration in onCreate.
        releaseSmsMonitor();

        if (client != null) {
            client.disconnect();
            client = null;
        }

        unregisterReceiver(connectionReceiver);
        unregisterReceiver(loginReceiver);
        unregisterReceiver(logoutReceiver);
        getContentResolver().unregisterContentObserver(contactObserver);
        ChatDataStore.buddyCache.clear();

        super.onDestroy();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Utils.doNothing(TAG, "onStart ============================ hasActivated:" + AccountPrefs.getInstance(this).isAccountActivated());
    }

    /**
     * START_STICKY makes the system recreate the service after it is killed and call
     * onStartCommand again, possibly with a null intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Utils.doNothing(TAG, "****** onStartCommand ******");
        return START_STICKY;
    }

    /**
     * While a sync task is referenced, requests fold into one run of recommendRefreshRunnable 10
     * seconds later, replacing any pending one and keeping the latest isPeriodical. Otherwise a
     * new AddressBookSyncTask starts at once. Example: three calls during a sync leave one
     * runnable queued, carrying the third call's flag.
     */
    public void syncAddressBook(boolean isPeriodical) {
        if (refreshTask != null) {
            mainHandler.removeCallbacks(recommendRefreshRunnable);
            recommendRefreshRunnable.running = isPeriodical;
            mainHandler.postDelayed(recommendRefreshRunnable, 10000);
        } else {
            refreshTask = new AddressBookSyncTask(this, isPeriodical);
            refreshTask.execute();
        }
    }

    /**
     * Static accessors let helper classes call private methods and read or write private fields of
     * the given instance.
     */
    public static void broadcastConnectionState(BgService service, int connectionState) {
        service.broadcastConnectionState(connectionState);
    }

    public static void showNewMessageNotification(BgService service, Context context, MessageRecord message) {
        service.showNewMessageNotification(context, message);
    }

    public static boolean loadRecommendedBuddies(BgService service) {
        return service.loadRecommendedBuddies();
    }

    public static void initSmsMonitor(BgService service) {
        service.initSmsMonitor();
    }

    public static void loadSms(BgService service) {
        service.loadSms();
    }

    public static void broadcastInitSmsState(BgService service, boolean isSyncing) {
        service.broadcastInitSmsState(isSyncing);
    }

    public static void releaseSmsMonitor(BgService service) {
        service.releaseSmsMonitor();
    }

    public static void registerSmsReceiver(BgService service) {
        service.registerSmsReceiver();
    }

    public static void startReconnectTask(BgService service) {
        service.startReconnectTask();
    }

    public static ReconnectTask getReconnectTask(BgService service) {
        return service.reconnectTask;
    }

    /**
     * Setters return the value they store, so callers can use the assignment as an expression.
     */
    public static ReconnectTask setReconnectTask(BgService service, ReconnectTask task) {
        service.reconnectTask = task;
        return task;
    }

    public static long getLastSyncTime(BgService service) {
        return service.lastSyncTime;
    }

    public static long setLastSyncTime(BgService service, long time) {
        service.lastSyncTime = time;
        return time;
    }

    public static Handler getMainHandler(BgService service) {
        return service.mainHandler;
    }

    public static BgServiceRunner getRecommendRefreshRunnable(BgService service) {
        return service.recommendRefreshRunnable;
    }

    public static ContentResolver getResolver(BgService service) {
        return service.resolver;
    }

    /**
     * Null before initSmsMonitor runs and after releaseSmsMonitor.
     */
    public static SmsHandler getSmsHandler(BgService service) {
        return service.smsHandler;
    }

    public static BroadcastReceiver getSmsReceiver(BgService service) {
        return service.smsReceiver;
    }

    /**
     * Lets helpers replace or clear the reference. registerSmsReceiver registers again only while
     * it is null.
     */
    public static BroadcastReceiver setSmsReceiver(BgService service, BroadcastReceiver receiver) {
        service.smsReceiver = receiver;
        return receiver;
    }

    public static AddressBookSyncTask setRefreshTask(BgService service, AddressBookSyncTask task) {
        service.refreshTask = task;
        return task;
    }

    public static String getVoicePrefix(BgService service) {
        return service.voicePrefix;
    }
}
