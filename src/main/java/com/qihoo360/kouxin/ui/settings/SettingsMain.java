package com.qihoo360.kouxin.ui.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AboutClickListener;
import unnamed.AccountPrefs;
import unnamed.AppEnv;
import unnamed.AutoRotateTouchListener;
import unnamed.AvatarLoadTask;
import unnamed.BitmapUtils;
import unnamed.BuddyInviteClickListener;
import unnamed.CheckUpdateClickListener;
import unnamed.DataManageClickListener3;
import unnamed.DialogDismissListener;
import unnamed.FeedbackClickListener;
import unnamed.MessageModeClickListener;
import unnamed.MessageNotificationClickListener;
import unnamed.MessageRecord2;
import unnamed.MyAccountClickListener;
import unnamed.NicknameEditClickListener;
import unnamed.SettingsDialogOpenListener;
import unnamed.SettingsSaveClickListener;
import unnamed.SettingsToggleTouchListener;
import unnamed.SmackManager;
import unnamed.SyncTask;
import unnamed.UnbindClickListener;
import unnamed.Utils;

/**
 * The settings tab: the user's avatar, nickname and number, the message and connection settings,
 * and the entries to the other settings screens.
 */
public class SettingsMain extends ActivityBase {
    public static final File PHOTO_DIR = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");
    /** Where the camera puts the picture it takes; read when request 3023 returns. */
    public static File cameraFile;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView phoneView;
    private TextView offlineModeView;
    private TextView autoRotationView;
    private TextView autoRotationStatusView;
    private Bitmap avatarBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_main);
        avatarView = (ImageView) findViewById(R.id.settings_avatar);
        nicknameView = (TextView) findViewById(R.id.settings_nickname);
        phoneView = (TextView) findViewById(R.id.settings_phone);
        offlineModeView = (TextView) findViewById(R.id.settings_offline_mode);
        autoRotationView = (TextView) findViewById(R.id.settings_auto_rotation);
        autoRotationStatusView = (TextView) findViewById(R.id.settings_auto_rotation_status);

        avatarView.setOnClickListener(new SettingsDialogOpenListener(this));
        nicknameView.setOnClickListener(new NicknameEditClickListener(this));
        phoneView.setOnClickListener(new MyAccountClickListener(this));
        findViewById(R.id.settings_message_mode).setOnClickListener(new MessageModeClickListener(this));
        findViewById(R.id.settings_message_notification).setOnClickListener(new MessageNotificationClickListener(this));
        offlineModeView.setOnTouchListener(new SettingsToggleTouchListener(this));
        autoRotationView.setOnTouchListener(new AutoRotateTouchListener(this));
        findViewById(R.id.settings_invite).setOnClickListener(new BuddyInviteClickListener(this));
        findViewById(R.id.settings_data_manage).setOnClickListener(new DataManageClickListener3(this));
        findViewById(R.id.settings_feedback).setOnClickListener(new FeedbackClickListener(this));
        findViewById(R.id.settings_check_update).setOnClickListener(new CheckUpdateClickListener(this));
        findViewById(R.id.settings_about).setOnClickListener(new AboutClickListener(this));
        findViewById(R.id.settings_unbind).setOnClickListener(new UnbindClickListener(this));

        MessageRecord2 account = AccountPrefs.getInstance(this).getAccountInfo();
        nicknameView.setText(account.getRemark());
        phoneView.setText(account.getAvatarUrl());
        loadAvatar();
    }

    @Override
    protected void onResume() {
        super.onResume();
        offlineModeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_item_icon_mode_offline, 0,
                AppEnv.isConnectionTurnedOff(this) ? R.drawable.checked : R.drawable.unchecked, 0);
        autoRotationStatusView.setText(AccountPrefs.getInstance(this).isTurnOffAutoRotation() ? R.string.open : R.string.close);
    }

    /** The saved avatar file if there is one, else the avatar the file server keeps. */
    private void loadAvatar() {
        File saved = new File("/sdcard/kouxin/myavatar.jpg");
        Bitmap bitmap = saved.exists() ? BitmapUtils.loadBitmap(saved.getPath()) : null;
        if (bitmap != null) {
            avatarView.setImageBitmap(Utils.toRoundedCorners(bitmap, 8));
        } else {
            avatarView.setImageResource(R.drawable.photo_big);
            String url = AccountPrefs.getInstance(this).getMyPhotoUrl();
            if (!TextUtils.isEmpty(url)) {
                new AvatarLoadTask(this, getApplicationContext()).execute(new String[] { url });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == 3023) {
                startActivityForResult(SettingMyAccount.createCropIntent(Uri.fromFile(cameraFile)), 3021);
            } else if (requestCode == 3021 && data != null) {
                avatarBitmap = (Bitmap) data.getParcelableExtra("data");
                new SyncTask(this, this, "正在同步", "请稍候...").execute(new String[] { "PIC", "PIC" });
            }
        }
    }

    /** A name for a camera picture, from the time it is taken. */
    public static String getPhotoFileName() {
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
    }

    public static Intent getTakePictureIntent(File file) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /** Picks a picture from the gallery, cropped square; the result comes as request 3021. */
    public static Intent getPickImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("return-data", true);
        return intent;
    }

    public static void setConnectionTurnedOff(Context context, boolean off) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("turn_off_connection", off).commit();
    }

    /**
     * Turns the XMPP connection off, for the SMS-only message mode, or back on; the background
     * service logs out or in.
     */
    public static void setOfflineMode(Context context, boolean offline) {
        setConnectionTurnedOff(context, offline);
        if (offline) {
            context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.logout"));
            if (BgService.client != null) {
                BgService.client.logout();
            }
        } else {
            context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.login"));
        }
    }

    /** Gives the number back: the account logs out and is no longer activated. */
    public static void unbind(SettingsMain settings, Context context) {
        AppEnv.logout(context);
    }

    public static void showInputDialog(SettingsMain settings, String title, String mode) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(settings).inflate(R.layout.dialog_edit, null);
        EditText oldPassword = (EditText) layout.findViewById(R.id.de_et_old_passwd);
        EditText input = (EditText) layout.findViewById(R.id.de_et_new_passwd);
        if ("PD".equals(mode)) {
            input.setHint("请输入新的密码");
        } else {
            oldPassword.setVisibility(View.GONE);
            input.setText(settings.nicknameView.getText());
        }
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
        new AlertDialog.Builder(settings).setTitle(title).setView(layout)
                .setNegativeButton(android.R.string.cancel, new DialogDismissListener(settings))
                .setPositiveButton(android.R.string.ok, new SettingsSaveClickListener(settings, input, mode, oldPassword))
                .create().show();
    }

    /** Tells the buddies about a changed profile field. */
    public static void savePreference(SettingsMain settings, String key, String value) {
        SettingMyAccount.publishVcard(key, value);
    }

    public static SmackManager getClient(SettingsMain settings) {
        return BgService.client;
    }

    public static SmackManager getAccountManager(SettingsMain settings) {
        return BgService.client;
    }

    /** The URL of the user's avatar on the file server. */
    public static String getSessionKey(SettingsMain settings) {
        return AccountPrefs.getInstance(settings).getMyPhotoUrl();
    }

    /** The vCard PHOTO TYPE of that avatar: "url:" and its upload time in seconds. */
    public static String getSessionSalt(SettingsMain settings) {
        return PreferenceManager.getDefaultSharedPreferences(settings).getString("my_photo_version", "url:0");
    }

    public static void setAvatarUrl(SettingsMain settings, String url) {
        AccountPrefs.getInstance(settings).setMyPhotoUrl(url);
    }

    public static void setAvatarVersion(SettingsMain settings, String version) {
        PreferenceManager.getDefaultSharedPreferences(settings).edit().putString("my_photo_version", version).commit();
    }

    public static Bitmap getAvatarBitmap(SettingsMain settings) {
        return settings.avatarBitmap;
    }

    public static void setAvatarBitmap(SettingsMain settings, Bitmap bitmap) {
        settings.avatarBitmap = bitmap;
    }

    public static ImageView getAvatarView(SettingsMain settings) {
        return settings.avatarView;
    }

    public static TextView getNicknameView(SettingsMain settings) {
        return settings.nicknameView;
    }

    public static TextView getPhoneView(SettingsMain settings) {
        return settings.phoneView;
    }

    public static TextView getOfflineModeView(SettingsMain settings) {
        return settings.offlineModeView;
    }

    public static TextView getAutoRotationView(SettingsMain settings) {
        return settings.autoRotationView;
    }

    public static TextView getAutoRotationStatusView(SettingsMain settings) {
        return settings.autoRotationStatusView;
    }
}
