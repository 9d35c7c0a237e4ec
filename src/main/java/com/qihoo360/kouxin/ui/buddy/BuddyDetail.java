/*
 * Shows one person's details by combining a local address-book contact with a chat buddy record
 * cached by phone number. onCreate reads the phone number and contact id from the launching
 * intent. It looks up the cached display name, the contact's numbers and the matching buddy
 * record, and from these picks one of four display modes that decide which rows, labels and
 * buttons are visible. The avatar comes from the shared image cache, a file on external storage,
 * or a background AvatarLoadTask. Renaming runs showEditNameDialog, then the dialog built in
 * onCreateDialog, then saveBuddyName, which writes to the contact and, for buddies, to the buddy
 * store and the live roster.
 */
package com.qihoo360.kouxin.ui.buddy;

import org.jivesoftware.smack.RosterEntry;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityBase;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AppEnv;
import unnamed.AvatarLoadTask;
import unnamed.BitmapUtils;
import unnamed.BuddyDetailClickListener;
import unnamed.BuddyDetailDialClickListener;
import unnamed.BuddyDetailMessageClickListener;
import unnamed.BuddyDetailNameClickListener;
import unnamed.BuddyDetailPhoneCallClickListener;
import unnamed.BuddyDetailRefreshClickListener;
import unnamed.BuddyDetailShareClickListener;
import unnamed.BuddyDetailSyncClickListener;
import unnamed.BuddyNameEditCancelListener;
import unnamed.BuddyNameEditConfirmListener;
import unnamed.BuddyRecord;
import unnamed.CacheEntry;
import unnamed.ChatDataStore;
import unnamed.ContactData;
import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.Utils;

public class BuddyDetail extends ActivityBase {

    final String tag = "BuddyDetail";

    private String buddyName;
    private String phoneNumber;
    private long contactId;
    private int phoneCount;
    private boolean hasBuddy;
    private int phoneNumberCount;
    /**
     * Maps each of the contact's phone numbers (key) to its type label (value); set only when the
     * intent carried a positive contact id.
     */
    private ConcurrentHashMap phoneTypes;
    /**
     * Subset of phoneTypes returned by AppEnv.filterInviteNumbers; its size becomes phoneCount,
     * which decides whether the add-buddy button is shown.
     */
    private ConcurrentHashMap filteredPhones;

    /**
     * 1 = buddy record found, no local contact; 2 = local contact, no buddy record; 3 = both; 4 =
     * neither. Chosen once in onCreate, and read again by saveBuddyName.
     */
    private int displayMode;

    private ImageView nickNameArrow = null;
    private ImageView nameArrow = null;

    private TextView nameLabel, buddyNameLabel;

    private TextView titleView;
    private TextView nameView;
    private TextView buddyNameView;
    private TextView phoneView;

    private LinearLayout nickNameLayout, nameLayout;
    private LinearLayout phoneLine, oneNumberButtons;

    private Button addBuddyButton;
    private Button chatButton;
    private Button callButton;

    private ImageView photoView;

    /**
     * Buddy record from ChatDataStore.buddyCache for one of the contact's numbers; stays null in
     * modes 2 and 4.
     */
    private BuddyRecord rosterEntry;

    private AvatarLoadTask photoLoadTask;

    /**
     * Only bitmaps decoded here or handed in through setAvatarBitmap are kept here, so onDestroy
     * recycles them; a bitmap taken from the shared image cache is never stored here and is not
     * recycled.
     */
    private Bitmap avatarBitmap = null;

    public BuddyDetail() {
        filteredPhones = new ConcurrentHashMap();
    }

    /**
     * Opens the rename dialog only when the connection is switched on and a network is present;
     * otherwise it shows the message-mode dialog or a no-network toast and stops.
     */
    private void showEditNameDialog() {
        if (AppEnv.isConnectionTurnedOff(this)) {
            AppEnv.showMessageModeDialog(BuddyDetail.this);
        } else if (!Utils.isNetworkConnected(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), R.string.err_no_network, Toast.LENGTH_SHORT)
                    .show();
        } else
            showDialog(R.id.dialog_edit_buddyname);
    }

    /**
     * Writes a new name to the local contact by id, or by phone number when there is no id. In
     * mode 2 only the contact and the name views change. In the other modes it also updates the
     * cached buddy record, its row in the buddy store and the connected client's roster entry.
     */
    private void saveBuddyName(String name) {

        if (displayMode == 2) {
            if (contactId > 0) {
                ContactUtils.updateContactName(this, contactId, name);
            } else {
                ContactUtils.updateContactNameByPhone(this, phoneNumber, name);
            }
            nameView.setText(name);
            titleView.setText(name);
        } else {
            // The update call is evaluated inside the log-argument expression, so it runs even
            // though only its result is logged; removing the logging line would remove the update.
            if (contactId > 0) {
                Utils.doNothing(tag, "=======>>>>>>ret is "
                        + ContactUtils.updateContactName(this, contactId, name));
            } else {
                Utils.doNothing(tag, "=======>>>>>>r is "
                        + ContactUtils.updateContactNameByPhone(this, phoneNumber, name));
            }
            buddyNameView.setText(name);
            titleView.setText(name);

            // The cached record is the one found in onCreate, which may be keyed by another of
            // the contact's numbers.
            if (ChatDataStore.buddyCache != null) {
                rosterEntry.rosterName = name;

            }
            ContentValues buddy = new ContentValues();
            buddy.put("roster_name", name);
            ChatDataStore.updateBuddy(this.getContentResolver(), rosterEntry.id, buddy, null, null);
            // The roster lookup uses the buddy's account name; when the client has no such entry,
            // only the local stores are renamed.
            RosterEntry roster = BgService.client.getBuddy(rosterEntry.accountName);
            if (roster != null) {
                roster.setName(name);
            }
        }
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
    }

    private void openChat(String phoneNumber) {
        Intent i = new Intent(this, SingleChatDetail.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
        startActivity(i);
    }

    /**
     * Adds one inflated row per phone number, with call and SMS icons, to the parent layout. Each
     * row is inserted at index i, so the rows come before any children already in that layout.
     * Number and type are taken in step from the map's key and value views. phoneNumberCount must
     * not exceed the map size, or next() throws.
     */
    private void showPhoneNumbers() {
        filteredPhones = AppEnv.filterInviteNumbers(phoneTypes);
        Iterator iter1 = phoneTypes.keySet().iterator();
        Iterator iter2 = phoneTypes.values().iterator();
        String tmpPhoneNumber;
        String tmpPhoneType;
        for (int i = 0; i < phoneNumberCount; i++) {
            tmpPhoneNumber = (String) iter1.next();
            tmpPhoneType = (String) iter2.next();
            // 动态添加联系人电话：
            LayoutInflater inflater = getLayoutInflater();
            LinearLayout parent = (LinearLayout) findViewById(R.id.ll_parenet_view);
            LinearLayout childLayout = (LinearLayout) inflater.inflate(R.layout.phone_view, null);
            // The background depends on the row's position: a lone row gets its own background.
            // With three numbers, rows 0, 1 and 2 get the 1622, 157 and 163 backgrounds.
            if (phoneNumberCount == 1) {
                childLayout.setBackgroundResource(R.drawable.list_bg_1_125);
            } else if (i == 0) {
                childLayout.setBackgroundResource(R.drawable.list_bg_1622);
            } else if (i == phoneNumberCount - 1) {
                childLayout.setBackgroundResource(R.drawable.list_bg_163);
            } else {
                childLayout.setBackgroundResource(R.drawable.list_bg_157);
            }

            ((TextView) childLayout.findViewById(R.id.tv_number_type)).setText(tmpPhoneType);
            ((TextView) childLayout.findViewById(R.id.vcard_phone)).setText(tmpPhoneNumber);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Only the first row gets a 20-pixel top margin, separating the block from the content
            // above it.
            if (i == 0) {
                layoutParams.topMargin = 20;
            }

            ImageView phoneCallImg = (ImageView) childLayout.findViewById(R.id.iv_do_call);
            ImageView smsImg = (ImageView) childLayout.findViewById(R.id.iv_do_sms);
            phoneCallImg.setOnClickListener(new BuddyDetailPhoneCallClickListener(this,
                    tmpPhoneNumber));
            smsImg.setOnClickListener(new BuddyDetailNameClickListener(this, tmpPhoneNumber));
            parent.addView(childLayout, i, layoutParams);
        }
        // The add button depends on the filtered count, not on how many rows were drawn: three
        // numbers that all filter out still give three rows but hide the button.
        phoneCount = filteredPhones.size();
        if (phoneCount > 0) {
            addBuddyButton.setVisibility(View.VISIBLE);
        } else {
            addBuddyButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.buddydetail);
        final ImageView indicator = (ImageView) findViewById(R.id.xmpp_buddy_indicator);
        titleView = (TextView) findViewById(R.id.titlebar);

        nameView = (TextView) findViewById(R.id.vcard_name);
        buddyNameView = (TextView) findViewById(R.id.vcard_buddyname);
        nameLabel = (TextView) findViewById(R.id.tv_name_view);
        buddyNameLabel = (TextView) findViewById(R.id.vcard_buddyname_lbl);

        photoView = (ImageView) findViewById(R.id.vcard_photo);

        nickNameLayout = (LinearLayout) findViewById(R.id.ll_dtl_nkname);
        nameLayout = (LinearLayout) findViewById(R.id.ll_dtl_name);
        phoneLine = (LinearLayout) findViewById(R.id.vcard_phone_line);
        oneNumberButtons = (LinearLayout) findViewById(R.id.ll_btns_one_number);
        phoneView = (TextView) findViewById(R.id.vcard_phone);

        addBuddyButton = (Button) findViewById(R.id.btn_vcard_add_buddy);
        chatButton = (Button) findViewById(R.id.btn_vcard_chat);
        callButton = (Button) findViewById(R.id.btn_vcard_call);

        phoneNumber = getIntent().getStringExtra("local_buddy_phone_number");
        contactId = getIntent().getLongExtra("local_contact_id", -1);

        nickNameArrow = (ImageView) findViewById(R.id.iv_nkname_down);
        nameArrow = (ImageView) findViewById(R.id.iv_name_down);
        // Defaults to one number; it is replaced by the map size only when a contact id is
        // present. A contact with an empty number map therefore gives 0, and the else branch then
        // looks up the intent's number.
        phoneNumberCount = 1;
        ContactData moduleObj = (ContactData) ContactsCacheManager.entriesByKey.get(phoneNumber);
        if (moduleObj != null) {
            buddyName = moduleObj.displayName;
        } else {
            buddyName = "";
        }
        // hasBuddy is true when the intent carried a positive contact id, or when the contacts
        // cache has a non-empty name for the number.
        if (contactId > 0) { // 如果拥有联系人id
            phoneTypes = ContactUtils.getContactPhones(this, contactId);
            hasBuddy = true;
            phoneNumberCount = phoneTypes.size();
        } else if (!TextUtils.isEmpty(buddyName)) {
            hasBuddy = true;
        }
        nameLabel.setText("口信名:");
        // 获取好友信息
        if (phoneNumberCount > 1) {
            // With several numbers, the first number in iteration order that has a cached buddy
            // record supplies rosterEntry.
            for (Iterator iter = phoneTypes.keySet().iterator(); iter.hasNext();) {
                String pns = (String) iter.next();
                rosterEntry = (BuddyRecord) ChatDataStore.buddyCache.get(pns);
                if (rosterEntry != null)
                    break;
            }
        } else {
            rosterEntry = (BuddyRecord) ChatDataStore.buddyCache.get(phoneNumber);
        }
        // Example: a contact id is present and no number has a buddy record, so mode 2. No contact
        // and no cached name but a buddy record, so mode 1.
        if (rosterEntry == null) {
            if (hasBuddy) {
                displayMode = 2;
                photoView.setImageResource(R.drawable.photo_big);
            } else {
                displayMode = 4;
                photoView.setImageResource(R.drawable.photo_big);
            }
        } else {
            if (hasBuddy)
                displayMode = 3;
            else
                displayMode = 1;
            CacheEntry cacheEntry = (CacheEntry) ActivityImagePoolBase.imageCache.get(phoneNumber);
            // A cached bitmap is used only when the entry's state is 2 and its reference still
            // holds a bitmap; otherwise the avatar file named by the MD5 hex of the account name
            // is tried.
            if (cacheEntry != null && cacheEntry.state == 2
                    && cacheEntry.bitmapRef.get() != null) {
                photoView.setImageBitmap((Bitmap) cacheEntry.bitmapRef.get());
            } else {
                String avatarFile = "/sdcard/kouxin/avatar/" + Utils.md5HexOfString(rosterEntry.accountName);
                avatarBitmap = Utils.decodeBitmapFile(avatarFile);
                if (avatarBitmap != null) {
                    photoView.setImageBitmap(avatarBitmap);
                } else if (!TextUtils.isEmpty(rosterEntry.photoPath)) {
                    photoView.setImageResource(R.drawable.photo_big);
                    photoLoadTask = new AvatarLoadTask(this);
                    photoLoadTask.execute(new String[] {
                            rosterEntry.photoPath, avatarFile
                    });
                }
            }
        }
        switch (displayMode) {
            case 1: // 是好友，但本地联系人不存在
                indicator.setVisibility(View.VISIBLE);
                // The title falls back from roster name to display name to an empty string.
                if (!TextUtils.isEmpty(rosterEntry.rosterName)) {
                    titleView.setText(rosterEntry.rosterName);
                } else {
                    if (!TextUtils.isEmpty(rosterEntry.displayName)) {
                        titleView.setText(rosterEntry.displayName);
                    } else {
                        titleView.setText("");
                    }
                }

                nameView.setText(rosterEntry.displayName);

                buddyNameLabel.setText("联系人名:");
                buddyNameView.setText(rosterEntry.rosterName);

                nameArrow.setVisibility(View.VISIBLE);
                nameLayout.setOnClickListener(new BuddyDetailClickListener(this));

                chatButton.setVisibility(View.VISIBLE);
                addBuddyButton.setVisibility(View.GONE);
                phoneLine.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                break;
            case 2: // 好友不存在
                nameLabel.setText("联系人名:");
                titleView.setText(buddyName);
                nameView.setText(buddyName);
                addBuddyButton.setVisibility(View.VISIBLE);
                nickNameArrow.setVisibility(View.VISIBLE);
                // With one number it goes in the second name row, labelled as the phone. With
                // several numbers that row is blanked and showPhoneNumbers draws them instead.
                if (phoneNumberCount == 1) {
                    buddyNameView.setText(phoneNumber);
                    buddyNameLabel.setText("电话:");
                    chatButton.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.VISIBLE);
                    phoneLine.setVisibility(View.GONE);
                } else {
                    buddyNameView.setText("");
                    buddyNameLabel.setText("电话:");
                    phoneLine.setVisibility(View.GONE);
                    oneNumberButtons.setVisibility(View.GONE);
                    showPhoneNumbers();
                }
                nickNameLayout.setOnClickListener(new BuddyDetailRefreshClickListener(this));
                break;
            case 3: // 联系人存在且是好友
                indicator.setVisibility(View.VISIBLE);
                titleView.setText(buddyName);
                nameView.setText(rosterEntry.displayName);
                buddyNameView.setText(buddyName);

                buddyNameLabel.setText("联系人名:");
                nameArrow.setVisibility(View.VISIBLE);

                // With zero numbers neither branch runs, so the phone line, the buttons and the
                // add button keep their layout defaults.
                if (phoneNumberCount == 1) {
                    phoneView.setText(phoneNumber);
                    chatButton.setVisibility(View.VISIBLE);
                    callButton.setVisibility(View.VISIBLE);
                    addBuddyButton.setVisibility(View.GONE);
                    phoneLine.setVisibility(View.VISIBLE);
                } else if (phoneNumberCount > 1) {
                    phoneLine.setVisibility(View.GONE);
                    oneNumberButtons.setVisibility(View.GONE);
                    showPhoneNumbers();
                }

                nameLayout.setOnClickListener(new BuddyDetailSyncClickListener(this));
                break;
            case 4: // 联系人不存在
                break;
        }

        // These listeners are set in every mode, including on buttons that the switch above hid.
        chatButton.setOnClickListener(new BuddyDetailShareClickListener(this));

        callButton.setOnClickListener(new BuddyDetailDialClickListener(this));

        addBuddyButton.setOnClickListener(new BuddyDetailMessageClickListener(this));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (id) {
            case R.id.dialog_edit_buddyname:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("修改联系人名");
                View view = LayoutInflater.from(this).inflate(R.layout.dlg_edit_buddyname, null,
                        false);
                final EditText input = (EditText) view.findViewById(R.id.buddy_name);
                input.setText(buddyName);

                builder.setView(view);
                builder.setPositiveButton("完成", new BuddyNameEditConfirmListener(this, input));

                builder.setNegativeButton(android.R.string.cancel, new BuddyNameEditCancelListener(
                        this));

                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;

    }

    @Override
    protected void onDestroy() {
        // Cancels a running avatar load with interruption allowed, then recycles only the bitmap
        // this activity owns.
        if (photoLoadTask != null && !photoLoadTask.isCancelled())
            photoLoadTask.cancel(true);
        BitmapUtils.recycleBitmap(avatarBitmap);
        super.onDestroy();
    }

    /**
     * Static accessors give code holding a BuddyDetail reference access to its private fields and
     * methods.
     */
    public static Bitmap setAvatarBitmap(BuddyDetail bd, Bitmap bitmap) {
        bd.avatarBitmap = bitmap;
        return bitmap;
    }

    public static AvatarLoadTask setPhotoLoadTask(BuddyDetail bd, AvatarLoadTask task) {
        bd.photoLoadTask = task;
        return task;
    }

    public static void showEditName(BuddyDetail bd) {
        bd.showEditNameDialog();
    }

    public static void startChat(BuddyDetail bd, String phoneNumber) {
        bd.openChat(phoneNumber);
    }

    public static String getPhoneNumber(BuddyDetail bd) {
        return bd.phoneNumber;
    }

    public static void updateBuddyName(BuddyDetail bd, String name) {
        bd.saveBuddyName(name);
    }

    public static int getPhoneNumberCount(BuddyDetail bd) {
        return bd.phoneNumberCount;
    }

    public static int getPhoneCount(BuddyDetail bd) {
        return bd.phoneCount;
    }

    public static ConcurrentHashMap getFilteredPhones(BuddyDetail bd) {
        return bd.filteredPhones;
    }

    public static ImageView getPhotoView(BuddyDetail bd) {
        return bd.photoView;
    }
}
