/*
 * Screen for backing up and restoring the phone's address book, plus links to user management and
 * a privacy page. A backup first asks for a notice and a login, then ContactBackupTask reads the
 * contacts, and uploadBackup encrypts them and posts them. A restore fetches the stored backup
 * over RequestTask, then startRecover writes it back with ContactRestoreTask. The static accessors
 * let the handler, task and listener classes built with this activity read and change its private
 * fields. The static operationType marks which stage is running, and a wake lock is held from the
 * start of each stage until releaseWakeLock.
 */
package com.qihoo360.kouxin.addressbook.backup;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import java.text.SimpleDateFormat;

import org.apache.commons.codec.binary.Base64;

import unnamed.ContactRestoreTask;
import unnamed.DataManageAdapter;
import unnamed.SessionHolder;
import unnamed.RequestTask;
import unnamed.ProtocolUtils;
import unnamed.DesCipher;
import unnamed.ContactAccessor;
import unnamed.ContactBackupTask;
import unnamed.IBgService;
import unnamed.DataManageKeyListener;
import unnamed.ProgressDialogHelper;
import unnamed.BackupNotifyListener;
import unnamed.DataManageClick;
import unnamed.DataManageCancelListener;
import unnamed.DataManageKeyListener2;
import unnamed.SearchKeyListener;
import unnamed.DataManageClickListener2;
import unnamed.SearchKeyListener2;
import unnamed.DataRecoveryConfirmListener;
import unnamed.EmptyDialogClickListener2;
import unnamed.DataManageCallback;
import unnamed.DataManageServiceConnection;
import unnamed.BackupCallback;
import unnamed.Utils;
import unnamed.RequestCallback;
import unnamed.DataManageHandler;
import unnamed.RecoverStartCallback;
import unnamed.RecoverProgressCallback;
import unnamed.RecoverResultCallback;

public class DataManageActivity extends ActivityBase implements AdapterView.OnItemClickListener {
    /**
     * The LOGIN_ values are activity request codes and the DIALOG_ values are managed-dialog ids,
     * so LOGIN_FOR_BACKUP and DIALOG_NOTIFY_RECOVER sharing 104 does not clash.
     */
    private static final int LOGIN_FOR_BACKUP = 104;
    private static final int LOGIN_FOR_RECOVER = 105;
    private static final int DIALOG_NOTIFY_BACKUP = 101;
    private static final int DIALOG_PROGRESS = 102;
    private static final int DIALOG_BACKUP_SUCCESS = 103;
    private static final int DIALOG_NOTIFY_RECOVER = 104;
    private static final int DIALOG_RECOVER_SUCCESS = 106;
    private static final int DIALOG_RECOVER_CANCEL = 107;
    /**
     * Formats only the last backup date shown in refreshBackupInfo.
     */
    private final static SimpleDateFormat dateFormat =
            new SimpleDateFormat( "yyyy-MM-dd" );
    /**
     * Stage of the current operation: 0 idle, 1 backup, 2 restore download, 3 writing restored
     * contacts. It is static, so it is shared by every instance, and onNewIntent treats any
     * non-zero value as busy.
     */
    private static int operationType = 0;
    private View backupInfoView;
    private View noHistoryView;
    private View backupTimeView;
    private TextView backupTimeText;
    private TextView backupContactCountText;
    private TextView phoneContactCountText;
    private PowerManager.WakeLock wakeLock;
    private ListView listView;
    private DataManageAdapter adapter;
    private long startTime;
    private View progressView;

    public static int getOperationType() {
        return operationType;
    }

    public static int setOperationType( int a1 ) {
        operationType = a1;
        return a1;
    }

    /**
     * The value -1 means the phone's contacts have not been counted yet, which makes
     * refreshBackupInfo count them.
     */
    private int phoneContactCount = -1;
    /**
     * Contacts handled so far in the current backup or recovery, shown in the progress and result
     * dialogs.
     */
    private int contactCount = 0;
    private String contactSummary = "";
    private ProgressDialogHelper progressDialog = null;
    /**
     * The running backup or restore AsyncTask, kept so onDestroy can cancel it.
     */
    private AsyncTask task = null;

    public static int getCount( DataManageActivity a1 ) {
        return a1.contactCount;
    }

    public static int setCount( DataManageActivity a1, int a2 ) {
        a1.contactCount = a2;
        return a2;
    }

    /**
     * The three item arrays are indexed in the same order as the positions handled in onItemClick:
     * backup, recover, user management, privacy.
     */
    private final int[] itemIcons = {
            R.drawable.databackup,
            R.drawable.datarecover,
            R.drawable.usermanage,
            R.drawable.privacy };
    private final int[] itemTitles = {
            R.string.datamanage_backup_title,
            R.string.datamanage_recove_title,
            R.string.datamanage_user_title,
            R.string.datamanage_privacy_title };
    private final int[] itemDescs = {
            R.string.datamanage_backup_desc,
            R.string.datamanage_recove_desc,
            R.string.datamanage_user_desc,
            R.string.datamanage_privacy_desc };

    public static ServiceConnection setServiceConnection( DataManageActivity a1, ServiceConnection a2 ) {
        a1.serviceConnection = a2;
        return a2;
    }

    public static AsyncTask setTask( DataManageActivity a1, AsyncTask a2 ) {
        a1.task = a2;
        return a2;
    }

    public static IBgService setDataHelper( DataManageActivity a1, IBgService a2 ) {
        a1.dataHelper = a2;
        return a2;
    }

    public static ProgressDialogHelper setProgressDialog( DataManageActivity a1, ProgressDialogHelper a2 ) {
        a1.progressDialog = a2;
        return a2;
    }

    public static String setContactSummary( DataManageActivity a1, String a2 ) {
        a1.contactSummary = a2;
        return a2;
    }

    private Handler handler = new DataManageHandler( this );
    private IBgService dataHelper = null;
    private ServiceConnection serviceConnection = null;

    /**
     * Builds the backup request URL, or returns null when there is no session config. The query
     * string carries the device id, fixed version values, two values from SessionHolder.config and
     * the given checksum, and is Base64-encoded with the platform default charset into the para
     * parameter.
     */
    private String buildBackupUrl( String a1 ) {
        String url = null;
        if ( SessionHolder.config != null ) {
            String s1 = String.format(
                    "Action=Backup&Imei=%s&UiVer=%s&MyVer=%s&User=%s&Password=%s&Md5=%s&Comments=%s",
                    Utils.getDeviceId2( this ), 100,
                    "1.0.0",
                    SessionHolder.config.getValue(),
                    SessionHolder.config.getSortKey(), a1,
                    "" );
            byte[] bs = Base64.encodeBase64( s1.getBytes() );
            url = "http://backup.example/service/Backup?para=" + new String( bs );
        }
        return url;
    }

    public static void cancelNotification( Context a1 ) {
        NotificationManager nm = (NotificationManager) a1.getSystemService(
                NOTIFICATION_SERVICE );
        nm.cancel( 1004 );
    }

    /**
     * Entry point for the handler and tasks to update the progress dialog.
     */
    public static void updateProgress( DataManageActivity a1, String a2, int a3, int a4 ) {
        a1.showProgress( a2, a3, a4 );
    }

    public static void saveContactsModified( DataManageActivity a1, boolean a2 ) {
        a1.saveContactsModified( a2 );
    }

    public static void uploadBackup( DataManageActivity a1, byte[] a2 ) {
        a1.uploadBackup( a2 );
    }

    public static void startRecover( DataManageActivity a1, byte[] a2, int a3 ) {
        a1.startRecover( a2, a3 );
    }

    /**
     * Fills the progress dialog with a message and "done/total". The bar value is an integer
     * percentage, for example 37 of 150 gives 3700/150 = 24. When the total is 0 or less, as in
     * the first stage of startBackup, the bar stays at 0 and the count text is hidden. Nothing
     * happens until buildProgressDialog has set progressView.
     */
    private void showProgress( String a1, int a2, int a3 ) {
        try {
            if ( progressView != null ) {
                ProgressBar progressBar = (ProgressBar) progressView.
                        findViewById( R.id.progressbar );
                TextView messageText = (TextView) progressView.
                        findViewById( R.id.message_text );
                TextView progressText = (TextView) progressView.
                        findViewById( R.id.progress_text );
                int p = 0;
                if ( a3 > 0 ) {
                    p = a2 * 100 / a3;
                    progressText.setVisibility( View.VISIBLE );
                } else {
                    progressText.setVisibility( View.INVISIBLE );
                }
                progressBar.setProgress( p );
                messageText.setText( a1 );
                progressText.setText( a2 + "/" + a3 );
            }
        } catch ( Exception ex ) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the stored backup date and backup contact count next to the phone's current contact
     * count. When no timestamp is stored, the no-history view replaces the date row. Passing true
     * forces a new count from ContactAccessor; otherwise the cached count is reused once one
     * exists.
     */
    private void refreshBackupInfo( boolean a1 ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
        long timestamp = pref.getLong( "BACKUP_TIMESTAMP", 0 );
        int backupCount = pref.getInt( "BACKUP_CONTACT_COUNT", 0 );
        if ( timestamp != 0 ) {
            backupInfoView.setVisibility( View.VISIBLE );
            noHistoryView.setVisibility( View.GONE );
            backupTimeView.setVisibility( View.VISIBLE );
            backupTimeText.setText( dateFormat.format( Long.valueOf( timestamp ) ) );
            backupContactCountText.setText( String.valueOf( backupCount ) );
            // Counting contacts goes through the content resolver, so it is repeated only when
            // asked or when no count exists yet.
            if ( a1 || phoneContactCount < 0 ) {
                phoneContactCount = ContactAccessor.getInstance().getContactCount(
                        getContentResolver() );
            }
            phoneContactCountText.setText( String.valueOf( phoneContactCount ) );
        } else {
            backupInfoView.setVisibility( View.VISIBLE );
            noHistoryView.setVisibility( View.VISIBLE );
            backupTimeView.setVisibility( View.GONE );
            backupContactCountText.setText( String.valueOf( backupCount ) );
            if ( a1 || phoneContactCount < 0 ) {
                phoneContactCount = ContactAccessor.getInstance().getContactCount(
                        getContentResolver() );
            }
            phoneContactCountText.setText( String.valueOf( phoneContactCount ) );
        }
    }

    /**
     * Encrypts the backup bytes with DesCipher and, on success, posts them through RequestTask
     * with a progress dialog. The MD5 of the encrypted bytes, as hex, goes into the URL for the
     * server to check. A null result from the cipher shows a read-error toast and sends nothing.
     */
    private void uploadBackup( byte[] a1 ) {
        acquireWakeLock();
        byte[] data = DesCipher.desEncrypt( a1 );
        if ( data == null ) {
            Toast.makeText(
                    this,
                    R.string.datamanage_backup_read_error,
                    Toast.LENGTH_SHORT ).show();
        } else {
            String md5 = Utils.md5Hex( Utils.md5( data ) );
            String url = buildBackupUrl( md5 );
            if ( url != null ) {
                // The DataManageCallback, BackupCallback and RequestCallback listeners set below
                // receive the status, result and cancel events of this request.
                RequestTask task = new RequestTask( this, 3, 0, false );
                task.setBody( data );
                progressDialog = new ProgressDialogHelper(
                        this, task, null,
                        getString( R.string.datamanage_backup_progress2 ) );
                progressDialog.show();
                task.setUrl( url );
                task.setStatusListener( new DataManageCallback( this ) );
                task.setResultListener( new BackupCallback( this ) );
                task.setCancelListener( new RequestCallback( this ) );
                task.start();
            }
        }
    }

    /**
     * Writes downloaded backup data back to the contacts. It takes the data and the number of
     * contacts it holds as the progress total. The CONTACTS_MODIFIED preference is passed to
     * ContactRestoreTask. startTime is left as set by startRestore, so the reported time includes
     * the download.
     */
    private void startRecover( byte[] a1, int a2 ) {
        operationType = 3;
        acquireWakeLock();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
        boolean modified = pref.getBoolean( "CONTACTS_MODIFIED", false );
        // The count restarts at zero because the restore task advances it through incrementCount
        // as it writes.
        contactCount = 0;
        // showDialog creates the dialog through onCreateDialog before returning, so progressView
        // is set before showProgress runs.
        showDialog( DIALOG_PROGRESS );
        showProgress(
                getString( R.string.datamanage_recove_progress2 ),
                contactCount, a2 );
        AsyncTask task = new ContactRestoreTask( this, a1, a2, modified );
        task.execute( new Uri[0] );
        this.task = task;
    }

    /**
     * Builds the result dialog for a backup (1), a recovery (2) or a cancelled recovery (3).
     * Elapsed time since startTime is shown in minutes and seconds only above 60 seconds: 125 s
     * gives "2分5秒", while exactly 60 s gives "60秒".
     */
    private Builder buildResultDialog( int a1 ) {
        long duration = ( SystemClock.elapsedRealtime() - startTime ) / 1000;
        String durationText;
        if ( duration > 60 ) {
            durationText =
                    duration / 60 + "分" + duration % 60 + "秒";
        } else {
            durationText = duration + "秒";
        }
        Builder dialog = new Builder( this );
        switch ( a1 ) {
        case 1:
            dialog.setTitle( R.string.datamanage_backup_success_title );
            dialog.setMessage(
                    getString(
                            R.string.datamanage_backup_success_desc,
                            contactCount,
                            contactSummary,
                            durationText ) );
            break;
        case 2:
            dialog.setTitle( R.string.datamanage_recove_success_title );
            dialog.setMessage(
                    getString(
                            R.string.datamanage_recove_success_desc,
                            contactCount,
                            contactSummary,
                            durationText ) );
            break;
        case 3:
            dialog.setTitle( R.string.datamanage_recove_cancel_title );
            dialog.setMessage(
                    getString(
                            R.string.datamanage_recove_cancel_desc,
                            contactCount ) );
            break;
        default:
            break;
        }
        dialog.setCancelable( true );
        dialog.setOnKeyListener( new SearchKeyListener( this ) );
        dialog.setPositiveButton(
                android.R.string.ok,
                new DataManageClickListener2( this ) );
        return dialog;
    }

    /**
     * A backup needs a session config whose type is 1, which onCreate sets only when the
     * subscriber id matches. Otherwise UserLoginActivity is opened, and onActivityResult continues
     * with startBackup on success.
     */
    private void checkLoginThenBackup() {
        if ( SessionHolder.config == null || SessionHolder.config.getType() != 1 ) {
            Intent userLoginIntent = new Intent();
            userLoginIntent.setClass( this, UserLoginActivity.class );
            startActivityForResult( userLoginIntent, LOGIN_FOR_BACKUP );
        } else {
            startBackup();
        }
    }

    public static void releaseWakeLock( DataManageActivity a1 ) {
        a1.releaseWakeLock();
    }

    public static void refreshBackupInfo2( DataManageActivity a1, boolean a2 ) {
        a1.refreshBackupInfo( a2 );
    }

    /**
     * Stores the flag that startRecover later reads and passes to ContactRestoreTask, and commits
     * it at once.
     */
    private void saveContactsModified( boolean a1 ) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean( "CONTACTS_MODIFIED", a1 );
        edit.commit();
    }

    public static ProgressDialogHelper getProgressDialog( DataManageActivity a1 ) {
        return a1.progressDialog;
    }

    /**
     * The notice dialog is shown until the DATAMANAGE_BACKUP_NOTIFY_FLAG preference becomes false;
     * it defaults to true, so the notice appears on first use.
     */
    private void checkNotifyThenBackup() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
        boolean flag = pref.getBoolean(
                "DATAMANAGE_BACKUP_NOTIFY_FLAG", true );
        if ( flag ) {
            showDialog( DIALOG_NOTIFY_BACKUP );
        } else {
            checkLoginThenBackup();
        }
    }

    public static Handler getHandler( DataManageActivity a1 ) {
        return a1.handler;
    }

    /**
     * First stage of a backup. It clears the notification with the fixed id used by
     * cancelNotification and shows the progress dialog with no total. It then runs
     * ContactBackupTask, whose results reach uploadBackup through the static accessor.
     */
    private void startBackup() {
        DataManageActivity.cancelNotification( this );
        operationType = 1;
        acquireWakeLock();
        showDialog( DIALOG_PROGRESS );
        showProgress(
                getString( R.string.datamanage_backup_progress1 ), 0, 0 );
        startTime = SystemClock.elapsedRealtime();
        AsyncTask task = new ContactBackupTask( this );
        task.execute( new Uri[0] );
        this.task = task;
    }

    /**
     * Post-increment: returns the count before it is raised, so a count of 4 returns 4 and leaves
     * 5.
     */
    public static int incrementCount( DataManageActivity a1 ) {
        return a1.contactCount++;
    }

    /**
     * Same login check as checkLoginThenBackup, with LOGIN_FOR_RECOVER as the request code so
     * onActivityResult goes on to startRestore.
     */
    private void checkLoginThenRestore() {
        if ( SessionHolder.config == null ||
                SessionHolder.config.getType() != 1 ) {
            Intent userLoginIntent = new Intent();
            userLoginIntent.setClass( this, UserLoginActivity.class );
            startActivityForResult( userLoginIntent, LOGIN_FOR_RECOVER );
        } else {
            startRestore();
        }
    }

    /**
     * First stage of a restore: it requests the stored backup through RequestTask while a progress
     * dialog is shown. startTime is set here, so the recovery result dialog covers both download
     * and writing. Nothing is sent when buildRestoreUrl returns null.
     */
    private void startRestore() {
        operationType = 2;
        acquireWakeLock();
        startTime = SystemClock.elapsedRealtime();
        String url = buildRestoreUrl();
        if ( url != null ) {
            RequestTask task = new RequestTask( this, 0, 0, false );
            progressDialog = new ProgressDialogHelper( this, task, null,
                    getString( R.string.datamanage_recove_progress1 ) );
            progressDialog.show();
            task.setUrl( url );
            task.setStatusListener( new RecoverStartCallback( this ) );
            task.setResultListener( new RecoverProgressCallback( this ) );
            task.setCancelListener( new RecoverResultCallback( this ) );
            task.start();
        }
    }

    public static void startUploadAddressbook3( DataManageActivity a1 ) {
        a1.startUploadAddressbook2();
    }

    /**
     * Notice dialog shown before a backup. Its checkbox is handed to BackupNotifyListener with the
     * OK button, and DataManageClick handles cancel.
     */
    private Builder buildNotifyBackupDialog() {
        Builder dialog = new Builder( this );
        dialog.setTitle( R.string.datamanage_backup_title );
        View notifyView = LayoutInflater.from( this ).inflate(
                R.layout.datamanage_notify, null, false );
        CheckBox notifyCheckBox = (CheckBox) notifyView.findViewById(
                R.id.not_notify_checkbox );
        TextView tvNotify = (TextView) notifyView.findViewById( R.id.tv_notify );
        tvNotify.setText( R.string.datamanage_backup_notify );
        dialog.setView( notifyView );
        dialog.setCancelable( true );
        dialog.setOnKeyListener( new DataManageKeyListener( this ) );
        dialog.setPositiveButton( android.R.string.ok, new BackupNotifyListener(
                this, notifyCheckBox ) );
        dialog.setNegativeButton( android.R.string.cancel,
                new DataManageClick( this ) );
        return dialog;
    }

    public static void checkLoginThenBackup( DataManageActivity a1 ) {
        a1.checkLoginThenBackup();
    }

    /**
     * Inflates the progress layout and keeps it in progressView so that showProgress can update it
     * later. Cancelling the dialog is passed to DataManageCancelListener.
     */
    private Builder buildProgressDialog() {
        progressView = LayoutInflater.from( this ).inflate( R.layout.datamanage_progress, null,
                false );
        Builder dialog = new Builder( this );
        dialog.setView( progressView );
        dialog.setCancelable( true );
        dialog.setOnCancelListener(
                new DataManageCancelListener( this ) );
        dialog.setOnKeyListener(
                new DataManageKeyListener2( this ) );
        return dialog;
    }

    public static AsyncTask getTask( DataManageActivity a1 ) {
        return a1.task;
    }

    /**
     * Same notice layout as for a backup, with the recovery text; DataRecoveryConfirmListener
     * receives the checkbox on OK.
     */
    private Builder buildNotifyRecoverDialog() {
        Builder dialog = new Builder( this );
        dialog.setTitle( R.string.datamanage_recove_title );
        View notifyView = LayoutInflater.from( this ).inflate(
                R.layout.datamanage_notify, null, false );
        CheckBox notifyCheckBox = (CheckBox) notifyView.findViewById(
                R.id.not_notify_checkbox );
        TextView tvNotify = (TextView) notifyView.findViewById( R.id.tv_notify );
        tvNotify.setText( R.string.datamanage_recove_notify );
        dialog.setView( notifyView );
        dialog.setCancelable( true );
        dialog.setOnKeyListener( new SearchKeyListener2( this ) );
        dialog.setPositiveButton( android.R.string.ok, new DataRecoveryConfirmListener(
                this, notifyCheckBox ) );
        dialog.setNegativeButton( android.R.string.cancel,
                new EmptyDialogClickListener2( this ) );
        return dialog;
    }

    public static void checkLoginThenRestore( DataManageActivity a1 ) {
        a1.checkLoginThenRestore();
    }

    /**
     * Builds the restore URL the same way as buildBackupUrl, with RecordId fixed at -1 and no
     * checksum. It returns null when there is no session config.
     */
    private String buildRestoreUrl() {
        String u = null;
        if ( SessionHolder.config != null ) {
            String s2 = String.format(
                    "Action=Restore&Imei=%s&UiVer=%s&MyVer=%s&User=%s&Password=%s&RecordId=%d",
                    Utils.getDeviceId2( this ), 100,
                    "1.0.0",
                    SessionHolder.config.getValue(),
                    SessionHolder.config.getSortKey(),
                    -1 );
            byte[] bs = Base64.encodeBase64( s2.getBytes() );
            u = "http://backup.example/service/Restore?para=" + new String( bs );
        }
        return u;
    }

    public static int[] getItemIcons( DataManageActivity a1 ) {
        return a1.itemIcons;
    }

    /**
     * Binds to the background service by its action. setPackage limits the match to this app, and
     * BIND_AUTO_CREATE starts the service if it is not running. The connection is kept in
     * serviceConnection for the accessors.
     */
    private void startUploadAddressbook2() {
        DesCipher.logDebug( "DataManageActivity", " -------------------------------- startUploadAddressbook() " );
        serviceConnection = new DataManageServiceConnection( this );
        bindService(
                new Intent( "com.qihoo360.kouxin.service.BACKGROUND_SERVICE" ).setPackage( getPackageName() ),
                serviceConnection, Context.BIND_AUTO_CREATE );
    }

    public static int[] getItemTitles( DataManageActivity a1 ) {
        return a1.itemTitles;
    }

    /**
     * The lock is created once and is not reference-counted, so the repeated acquire calls from
     * backup, restore and recovery all end with a single release.
     */
    private void acquireWakeLock() {
        if ( wakeLock == null ) {
            PowerManager pMgr = (PowerManager) getSystemService( POWER_SERVICE );
            // Keeps the screen on, dimmed, during long transfers; ON_AFTER_RELEASE lets the screen
            // stay on a little after release.
            wakeLock = pMgr.newWakeLock(
                    PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                    "DataManageActivity" );
            wakeLock.setReferenceCounted( false );
        }
        wakeLock.acquire();
    }

    public static int[] getItemDescs( DataManageActivity a1 ) {
        return a1.itemDescs;
    }

    @Override
    protected void onActivityResult( int a1, int a2, Intent a3 ) {
        // Only a successful login continues the operation; a cancelled login leaves the screen
        // idle.
        if ( a2 == RESULT_OK ) {
            switch ( a1 ) {
            case LOGIN_FOR_BACKUP:
                startBackup();
                break;
            case LOGIN_FOR_RECOVER:
                startRestore();
                break;
            }
        }
        super.onActivityResult( a1, a2, a3 );
    }

    public static IBgService getDataHelper( DataManageActivity a1 ) {
        return a1.dataHelper;
    }

    /**
     * The isHeld check lets this run when nothing was acquired, as happens in onDestroy.
     */
    private void releaseWakeLock() {
        if ( wakeLock != null && wakeLock.isHeld() ) {
            wakeLock.release();
        }
    }

    public static ServiceConnection getServiceConnection( DataManageActivity a1 ) {
        return a1.serviceConnection;
    }

    /**
     * Dropping the saved managed-dialog state stops a progress or result dialog from coming back
     * after re-creation without its running task.
     */
    protected void onCreate( Bundle a1 ) {
        if ( a1 != null ) {
            a1.remove( "android:savedDialogs" );
        }
        super.onCreate( a1 );
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.datamanage_main );
        listView = (ListView) findViewById( R.id.data_manage_listview );
        adapter = new DataManageAdapter( this, this );
        listView.setAdapter( adapter );
        listView.setOnItemClickListener( this );
        backupInfoView = findViewById( R.id.data_manage_backup_info );
        noHistoryView = findViewById( R.id.ll_datamanage_backup_no_history );
        backupTimeView = findViewById( R.id.ll_datamanage_backup_time );
        backupTimeText = (TextView) findViewById(
                R.id.data_manage_backup_time_text );
        backupContactCountText = (TextView) findViewById(
                R.id.data_manage_backup_contact_count_text );
        phoneContactCountText = (TextView) findViewById(
                R.id.data_manage_phone_contact_count_text );
        // The logon credentials are loaded once into the static SessionHolder.config. Type 1,
        // which allows backup and restore without a new login, is given only when the current
        // subscriber id equals the stored extra value. A null subscriber id becomes an empty
        // string, so the comparison cannot throw.
        if ( SessionHolder.config == null ) {
            SessionHolder.config = ProtocolUtils.getLogonCredentials( this );
            if ( SessionHolder.config != null ) {
                SessionHolder.config.setFlagged( true );
                String subscriberId = Utils.getSubscriberId2( this );
                if ( subscriberId == null ) {
                    subscriberId = "";
                }
                if ( subscriberId.equals( SessionHolder.config.getExtra() ) ) {
                    SessionHolder.config.setType( 1 );
                } else {
                    SessionHolder.config.setType( 0 );
                }
            }
        }
        // A new instance starts idle even if an earlier one left the static stage set.
        operationType = 0;
    }

    /**
     * Called once per id; later showDialog calls reuse the dialog, and onPrepareDialog refreshes
     * its text.
     */
    protected Dialog onCreateDialog( int a1 ) {
        Dialog dialog = null;
        switch ( a1 ) {
        case DIALOG_NOTIFY_BACKUP:
            dialog = buildNotifyBackupDialog().create();
            break;
        case DIALOG_PROGRESS:
            dialog = buildProgressDialog().create();
            break;
        case DIALOG_BACKUP_SUCCESS:
            dialog = buildResultDialog( 1 ).create();
            break;
        case DIALOG_NOTIFY_RECOVER:
            dialog = buildNotifyRecoverDialog().create();
            break;
        case DIALOG_RECOVER_SUCCESS:
            dialog = buildResultDialog( 2 ).create();
            break;
        case DIALOG_RECOVER_CANCEL:
            dialog = buildResultDialog( 3 ).create();
            break;
        }
        return dialog;
    }

    /**
     * Cancels the running task with interruption, marks the screen idle and drops the wake lock,
     * so nothing keeps working for a destroyed activity.
     */
    protected void onDestroy() {
        if ( task != null ) {
            task.cancel( true );
            task = null;
        }
        operationType = 0;
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Positions follow the item arrays. Recovery uses its own notice flag,
     * DATAMANAGE_RECOVE_NOTIFY_FLAG, which also defaults to true.
     */
    public void onItemClick( AdapterView a1, View a2, int a3, long a4 ) {
        switch ( a3 ) {
        case 0:
            checkNotifyThenBackup();
            break;
        case 1:
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
            boolean flag = pref.getBoolean(
                    "DATAMANAGE_RECOVE_NOTIFY_FLAG", true );
            if ( flag ) {
                showDialog( DIALOG_NOTIFY_RECOVER );
            } else {
                checkLoginThenRestore();
            }
            break;
        case 2:
            Intent userManage = new Intent();
            userManage.setClass( this, UserManageActivity.class );
            startActivity( userManage );
            break;
        case 3:
            Intent privacy = new Intent();
            privacy.setClass( this, PrivacyActivity.class );
            startActivity( privacy );
            break;
        }
    }

    /**
     * The search key is consumed so it cannot open search over a running operation.
     */
    public boolean onKeyDown( int a1, KeyEvent a2 ) {
        if ( a1 == KeyEvent.KEYCODE_SEARCH ) {
            return true;
        }
        return super.onKeyDown( a1, a2 );
    }

    /**
     * Lets another screen ask an existing instance to back up; while any stage is running, a busy
     * toast is shown instead.
     */
    protected void onNewIntent( Intent a1 ) {
        if ( a1.getBooleanExtra( "com.qihoo360.kouxin.businesscard.startbackup", false ) ) {
            if ( operationType != 0 ) {
                Toast.makeText( this, R.string.status_busy,
                        Toast.LENGTH_LONG ).show();
            } else {
                checkNotifyThenBackup();
            }
        }
    }

    protected void onPause() {
        super.onPause();
    }

    /**
     * A backup requested in the launch intent starts here, after onCreate has finished setting up
     * the views and the session config.
     */
    protected void onPostCreate( Bundle a1 ) {
        super.onPostCreate( a1 );
        if ( getIntent().getBooleanExtra(
                "com.qihoo360.kouxin.businesscard.startbackup", false ) ) {
            checkNotifyThenBackup();
        }
    }

    /**
     * Managed dialogs are built only once, so the title and message are set again before each
     * showing, using the current counts and elapsed time. The duration follows the same minute and
     * second rule as buildResultDialog.
     */
    protected void onPrepareDialog( int a1, Dialog a2 ) {
        switch ( a1 ) {
        case DIALOG_BACKUP_SUCCESS:
            TextView tvTitle = (TextView) a2.findViewById( android.R.id.title );
            if ( tvTitle != null ) {
                tvTitle.setText( R.string.datamanage_backup_success_title );
            }
            TextView tvMessage = (TextView) a2.findViewById( android.R.id.message );
            if ( tvMessage != null ) {
                long duration = ( SystemClock.elapsedRealtime() - startTime ) / 1000;
                String durationText;
                if ( duration > 60 ) {
                    durationText =
                            duration / 60 + "分" + duration % 60 + "秒";
                } else {
                    durationText = duration + "秒";
                }
                tvMessage.setText( getString(
                        R.string.datamanage_backup_success_desc,
                        contactCount,
                        contactSummary,
                        durationText ) );
            }
            break;
        case DIALOG_RECOVER_SUCCESS:
            TextView tvTitle2 = (TextView) a2.findViewById( android.R.id.title );
            if ( tvTitle2 != null ) {
                tvTitle2.setText( R.string.datamanage_recove_success_title );
            }
            TextView tvMessage2 = (TextView) a2.findViewById( android.R.id.message );
            if ( tvMessage2 != null ) {
                long duration = ( SystemClock.elapsedRealtime() - startTime ) / 1000;
                String durationText;
                if ( duration > 60 ) {
                    durationText =
                            duration / 60 + "分" + duration % 60 + "秒";
                } else {
                    durationText = duration + "秒";
                }
                tvMessage2.setText( getString(
                        R.string.datamanage_recove_success_desc,
                        contactCount,
                        contactSummary,
                        durationText ) );
            }
            break;
        case DIALOG_RECOVER_CANCEL:
            TextView tvTitle3 = (TextView) a2.findViewById( android.R.id.title );
            if ( tvTitle3 != null ) {
                tvTitle3.setText( R.string.datamanage_recove_cancel_title );
            }
            TextView tvMessage3 = (TextView) a2.findViewById( android.R.id.message );
            if ( tvMessage3 != null ) {
                tvMessage3.setText( getString(
                        R.string.datamanage_recove_cancel_desc,
                        contactCount ) );
            }
            break;
        }
        super.onPrepareDialog( a1, a2 );
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onRestoreInstanceState( Bundle a1 ) {
        super.onRestoreInstanceState( a1 );
    }

    /**
     * The phone contact count is forced fresh on every resume, since contacts may have changed
     * while the screen was away.
     */
    protected void onResume() {
        adapter.notifyDataSetChanged();
        refreshBackupInfo( true );
        super.onResume();
    }

    protected void onSaveInstanceState( Bundle a1 ) {
        super.onSaveInstanceState( a1 );
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }
}
