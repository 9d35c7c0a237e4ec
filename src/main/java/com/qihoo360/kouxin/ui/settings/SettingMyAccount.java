/*
 * Shows and edits the user's account rows and avatar. onCreate binds the views, fills them from
 * the stored account record through refreshProfile, and attaches four listener objects that each
 * receive this activity. Those listeners reach the private state through the static accessors and
 * through openEditDialog and publishVcardFor. Avatar changes run as a result chain: a result for
 * request 3023 crops cameraFile, and the crop result for 3021 stores the returned bitmap in avatar
 * and starts AccountUpdateTask.
 */
package com.qihoo360.kouxin.ui.settings;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.Presence;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;

import java.io.File;

import unnamed.AccountDialogClickListener;
import unnamed.AccountEditConfirmListener;
import unnamed.AccountPrefs;
import unnamed.AccountUpdateTask;
import unnamed.AvatarLoadTask2;
import unnamed.BitmapUtils;
import unnamed.DismissDialogListener;
import unnamed.MessageRecord2;
import unnamed.PasswordClickListener;
import unnamed.PhoneClickListener;
import unnamed.SmackManager;
import unnamed.UsernameClickListener;
import unnamed.Utils;

public class SettingMyAccount extends ActivityBase {
    /**
     * Fixed folder under the external storage root, resolved once when the class loads.
     */
    public static final File         cameraDir  = new File(Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * Static so the file set before a request is still there when onActivityResult crops it for
     * request 3023; it must be assigned before that result arrives.
     */
    public static File               cameraFile;
    private Bitmap                   avatar;
    private ImageView                vcardPhoto;

    private LinearLayout             accountNameLayout;
    private LinearLayout             passwordLayout;
    private LinearLayout             phoneLayout;
    private TextView                 nameView;
    private TextView                 passwordView;
    private TextView                 phoneView;
    private TextView                 phoneStateView;

    private AvatarLoadTask2          avatarTask;
    private SmackManager            service    = null;

    private View.OnClickListener accountNameListener = new UsernameClickListener(this);
    private View.OnClickListener passwordListener = new PasswordClickListener(this);
    private View.OnClickListener phoneListener = new PhoneClickListener(this);
    private View.OnClickListener photoListener = new AccountDialogClickListener(this);

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_account_setting);

        service = BgService.client;
        bindViews();
        refreshProfile();
        accountNameLayout.setOnClickListener(accountNameListener);
        passwordLayout.setOnClickListener(passwordListener);
        phoneLayout.setOnClickListener(phoneListener);
        vcardPhoto.setOnClickListener(photoListener);
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds a crop request for the image at uri with a 1:1 aspect ratio and a 96 by 96 output;
     * return-data asks for the cropped bitmap in the result's "data" extra, which onActivityResult
     * reads under request 3021.
     */
    public static Intent createCropIntent(Uri uri) {
        Intent i = new Intent("com.android.camera.action.CROP");
        i.setDataAndType(uri, "image/*");

        i.putExtra("crop", "true");

        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);

        i.putExtra("outputX", 96);
        i.putExtra("outputY", 96);

        i.putExtra("return-data", true);

        return i;
    }

    public static Bitmap setAvatar(SettingMyAccount settingMyAccount, Bitmap paramBitmap) {
        settingMyAccount.avatar = paramBitmap;
        return paramBitmap;
    }

    public static SmackManager getService(SettingMyAccount settingMyAccount) {
        return settingMyAccount.service;
    }

    private void refreshProfile() {
        // The three rows take, in order, the record's remark, nickname and avatar URL; the state
        // label reads "已验证" or "未验证" depending on isSubscribed.
        MessageRecord2 myVcard = AccountPrefs.getInstance(this).getAccountInfo();
        nameView.setText(myVcard.getRemark());
        passwordView.setText(myVcard.getNickname());
        phoneView.setText(myVcard.getAvatarUrl());
        if (myVcard.isSubscribed()) {
            phoneStateView.setText("已验证");
        } else {
            phoneStateView.setText("未验证");
        }
        // A local avatar file takes priority; without it the placeholder is shown and, when a
        // photo URL is stored, AvatarLoadTask2 fetches it in the background, while an empty or
        // null URL leaves the placeholder.
        File mAvatar = new File("/sdcard/kouxin/myavatar.jpg");
        if (!mAvatar.exists()) {
            vcardPhoto.setImageResource(R.drawable.photo_big);

            avatarTask = new AvatarLoadTask2(this, this);
            String photoUrl = AccountPrefs.getInstance(this).getMyPhotoUrl();
            if (!TextUtils.isEmpty(photoUrl)) {
                avatarTask.execute(new String[] { photoUrl});
            }
        } else {
            // If the file exists but decoding returns null, the placeholder is shown rather than
            // an empty view.
            Bitmap bitmap = BitmapUtils.loadBitmap("/sdcard/kouxin/myavatar.jpg");
            if (bitmap != null) {
                Bitmap roundedBitmap = Utils.toRoundedCorners(bitmap, 8);
                vcardPhoto.setImageBitmap(roundedBitmap);
            } else {
                vcardPhoto.setImageResource(R.drawable.photo_big);
            }
        }
    }

    public static void openEditDialog(SettingMyAccount settingMyAccount, String paramString1, String paramString2) {
        settingMyAccount.showEditDialog(paramString1, paramString2);
    }

    /**
     * Announces a profile change by sending an available presence whose extension element "x" in
     * namespace vcard-temp:x:update carries one child named elementName holding value. It sends
     * over BgService.client's connection, so that client and its connection must exist when this
     * runs.
     */
    static void publishVcard(String elementName, String value) {

        Presence presence = new Presence(Presence.Type.available);

        DefaultPacketExtension extensionElement = new DefaultPacketExtension("x", "vcard-temp:x:update");

        extensionElement.setValue(elementName, value);
        presence.addExtension(extensionElement);
        BgService.client.getConnection().sendPacket(presence);
    }

    public static Bitmap getAvatar(SettingMyAccount settingMyAccount) {
        return settingMyAccount.avatar;
    }

    private void bindViews() {
        vcardPhoto = (ImageView)findViewById(R.id.my_vcard_photo);

        accountNameLayout = (LinearLayout) findViewById(R.id.mas_ll_account_name);
        passwordLayout = (LinearLayout) findViewById(R.id.mas_ll_account_passwd);
        phoneLayout = (LinearLayout) findViewById(R.id.mas_vcard_phone_line);
        nameView = (TextView) findViewById(R.id.mas_vcard_name);
        passwordView = (TextView) findViewById(R.id.mas_vcard_passwd);
        phoneView = (TextView) findViewById(R.id.my_vcard_phone);
        phoneStateView = (TextView) findViewById(R.id.my_vcard_phone_state);
    }

    public static void publishVcardFor(SettingMyAccount settingMyAccount, String paramString1, String paramString2) {
        // Calls the static publishVcard through the instance; the instance plays no part in what
        // is sent.
        settingMyAccount.publishVcard(paramString1, paramString2);
    }

    private void showEditDialog(String dialogTitle, String actionName) {
        LinearLayout localLinearLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.dialog_edit, null);
        EditText oldPasswordEditText = (EditText)localLinearLayout.findViewById(R.id.de_et_old_passwd);
        EditText newPasswordEditText = (EditText)localLinearLayout.findViewById(R.id.de_et_new_passwd);
        String nickname = null;
        // Action "PD" shows the old-password field and uses the second field for the new password;
        // every other action hides the old field and prefills the second field with the current
        // remark when one is stored.
        if ("PD".equals(actionName)) {
            oldPasswordEditText.setVisibility(View.VISIBLE);
            newPasswordEditText.setHint("请输入新的密码");
        } else {
            oldPasswordEditText.setVisibility(View.GONE);
            nickname = AccountPrefs.getInstance(this).getAccountInfo().getRemark();
            if (!TextUtils.isEmpty(nickname)) {
                newPasswordEditText.setText(nickname);
            }
        }
        // In both modes the second field is capped at 32 characters.
        newPasswordEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(32)});

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(dialogTitle);
        builder.setView(localLinearLayout);
        builder.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this));
        // The confirm listener receives both fields and the action name, so what gets saved is
        // decided there; cancel only dismisses.
        builder.setPositiveButton(android.R.string.ok, new AccountEditConfirmListener(this,
        		newPasswordEditText, actionName, oldPasswordEditText));
        builder.create().show();
    }

    public static TextView getNameView(SettingMyAccount settingMyAccount) {
        return settingMyAccount.nameView;
    }

    public static TextView getPhoneView(SettingMyAccount settingMyAccount) {
        return settingMyAccount.phoneView;
    }

    public static ImageView getVcardPhoto(SettingMyAccount settingMyAccount) {
        return settingMyAccount.vcardPhoto;
    }

    /**
     * startActivityForResult throws when no activity handles the crop action; the exception is
     * logged and a long toast is shown instead of crashing.
     */
    protected void cropImage(File paramFile) {
        try {
            Intent localIntent = createCropIntent(Uri.fromFile(paramFile));
            startActivityForResult(localIntent, 3021);
        } catch (Exception localException) {
            Log.e("SettingMyAccount", "Cannot crop image", localException);
            Toast.makeText(this, "----not found error", Toast.LENGTH_LONG).show();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3023:
                    cropImage(cameraFile);
                    break;
                case 3021:
                {
                	avatar = (Bitmap) data.getParcelableExtra("data");
                	// avatar is set before the task starts, so it can be read through getAvatar
                	// while the task runs; "PIC" is passed as both task arguments.
                	new AccountUpdateTask(SettingMyAccount.this, this, "正在同步", "请稍候...").execute("PIC", "PIC");
                	break;
                }
                default: break;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
