/*
 * Shows one contact chosen by the "contact_id" extra: its name, photo, a count of its phone
 * numbers, and a detail list from ContactDetailAdapter. The edit, dial and SMS buttons each get a
 * listener object holding this activity, and those objects reach its state through the static
 * accessors at the end. In onCreate a ContactRefreshReceiver is registered for the refresh-contact
 * broadcast, and onDestroy unregisters it. loadContact rebuilds all the displayed data, and the
 * static loadContact lets other code trigger a reload.
 */
package com.qihoo360.kouxin.addressbook.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import java.util.List;

import unnamed.ContactUtils;
import unnamed.ContactIntentClickListener;
import unnamed.ContactDialClickListener;
import unnamed.ContactSmsClickListener;
import unnamed.EmptyDialogClickListener;
import unnamed.NumberPickItemClickListener;
import unnamed.ContactRefreshReceiver;
import unnamed.ContactDetailAdapter;

public class ContactDetail extends ActivityBase {

    /**
     * This is 0 when the intent lacks the "contact_id" extra.
     */
    private long contactId;
    private String contactName;

    /**
     * The entries are maps keyed by "num_type" and "number", because showChooseDialog binds
     * exactly those keys through SimpleAdapter. The value can be null, and loadContact then shows
     * a count of 0.
     */
    private List phoneNumbers;

    // 联系人详细信息列表
    private ListView numberList;
    private ContactDetailAdapter adapter;

    // 显示联系人的头像及姓名
    private ImageView photoView;

    private TextView nameView;

    private TextView phoneNumsText;

    // 接收刷新联系人详情广播
    private ContactRefreshReceiver refreshReceiver = null;

    private ImageView editButton;

    private ImageView dialButton;

    private ImageView msgButton;

    /**
     * This listener is built when the field is initialized and holds this activity.
     */
    private View.OnClickListener editClickListener = new ContactIntentClickListener(
            this);

    // 初始化界面的显示
    private void initViews() {
        numberList = (ListView) findViewById(R.id.detail_number_list);
        photoView = (ImageView) findViewById(R.id.detail_contact_photo);
        nameView = (TextView) findViewById(R.id.contact_name);

        editButton = (ImageView) findViewById(R.id.iv_detail_edit);
        dialButton = (ImageView) findViewById(R.id.detail_btn_dial);
        msgButton = (ImageView) findViewById(R.id.detail_btn_msg);

        phoneNumsText = (TextView) findViewById(R.id.txt_phone_nums);
    }

    /**
     * 显示一个对话框，让用户选择拨打或发送短信的电话号码
     */
    private void showChooseDialog(Context c,
                                  final List phoneNumbers, final int contactType) {

        LayoutInflater inflater = LayoutInflater.from(c);
        View view = inflater.inflate(R.layout.choose_list, null);
        ListView phone_num_list = (ListView) view
                .findViewById(R.id.choose_list);

        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        // 1 表示拨打电话
        if (contactType == 1) {
            builder.setTitle(R.string.choose_call_type);
        } else {
            builder.setTitle(R.string.choose_sms_type);
        }
        builder.setView(view);
        builder.setNegativeButton(R.string.dialog_no,
                new EmptyDialogClickListener(this));

        final AlertDialog dlg = builder.create();

        // The dialog is shown before its list gets an adapter, which works because the list view
        // is already part of the dialog's view and fills in once the adapter is set.
        dlg.show();

        SimpleAdapter phone_num_adapter = new SimpleAdapter(c, phoneNumbers,
                R.layout.choose_list_item, new String[] { "num_type", "number" },
                new int[] { R.id.txt_type, R.id.txt_phone_num });

        phone_num_list.setAdapter(phone_num_adapter);

        phone_num_list
                .setOnItemClickListener(new NumberPickItemClickListener(
                        this, phone_num_list, phoneNumbers, contactType, c, dlg));

    }

    // 加载联系人
    private void loadContact() {
        // Every call reloads the name, numbers and photo from contactId, so this method also
        // serves as the refresh path.
        contactName = ContactUtils.getContactName(ContactDetail.this, contactId);
        nameView.setText(contactName);

        // 获取联系人电话
        phoneNumbers = ContactUtils.getPhoneNumberList(ContactDetail.this,
                contactId);
        // 获取联系人头像
        try {
            // Any exception or OutOfMemoryError while loading the photo is ignored, and the photo
            // view keeps whatever image it already had.
            Bitmap photo = ContactUtils.getContactPhoto(ContactDetail.this,
                    contactId);
            if (photo != null) {
                photoView.setImageBitmap(photo);
            } else {
                photoView.setImageResource(R.drawable.photo_big);
            }
        } catch (Exception e) {
        } catch (OutOfMemoryError e) {
        }
        // A new adapter is created on each load, so the list reflects the numbers just fetched.
        adapter = new ContactDetailAdapter(this, ContactDetail.this);
        numberList.setAdapter(adapter);
        if (phoneNumbers != null) {
            // The formatted count is parsed as HTML so that markup in the string resource is
            // rendered.
            Spanned html = Html.fromHtml(getString(R.string.total_phone_num, phoneNumbers.size()));
            phoneNumsText.setText(html);
        } else {
            Spanned html = Html.fromHtml(getString(R.string.total_phone_num, 0));
            phoneNumsText.setText(html);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_detail_list);
        initViews();

        Intent intent = getIntent();

        contactId = intent.getLongExtra("contact_id", 0);

        editButton.setOnClickListener(editClickListener);
        dialButton.setOnClickListener(new ContactDialClickListener(this));
        msgButton.setOnClickListener(new ContactSmsClickListener(this));

        IntentFilter filter = new IntentFilter(
                "com.qihoo360.messager.action.refreshcontact");

        refreshReceiver = new ContactRefreshReceiver(this);

        // The receiver is registered before the first load, so a refresh broadcast can call
        // loadContact again while the activity lives.
        this.registerReceiver(refreshReceiver, filter);

        loadContact();

    }

    @Override
    protected void onDestroy() {

        // The guard skips unregistering when no receiver was created.
        if (refreshReceiver != null) {
            this.unregisterReceiver(refreshReceiver);
        }

        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public static long getContactId(ContactDetail owner) {
        return owner.contactId;
    }

    public static List getPhoneNumbers(ContactDetail owner) {
        return owner.phoneNumbers;
    }

    public static void loadContact(ContactDetail owner) {
        owner.loadContact();
    }

    public static void showChooseDialogOf(ContactDetail owner, Context c, List phoneNumbers, int contactType) {
        owner.showChooseDialog(c, phoneNumbers, contactType);
    }
}
