/*
 * Shows the address book as an alphabetical list with a letter index bar, and switches to a second
 * list of search results while the search box holds text. Contacts are copied from
 * DataService.contacts into the local contacts list, and searches run through a
 * ContactsCacheManager, reusing the one DataService holds when there is one. Which of the two
 * lists is visible is the state most methods branch on: the hint count, the context menu and the
 * selected item all come from the list that is showing. Public static accessors let the separate
 * listener, receiver and handler classes reach private fields. onCreate must run first, since it
 * creates the views and adapters the other callbacks use.
 */
package com.qihoo360.kouxin.addressbook.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.view.LetterListView;
import com.qihoo360.kouxin.addressbook.ui.view.PinnedHeaderListView;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.BuddyDetail;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.ContactsListHandler;
import unnamed.ContactsObserver;
import unnamed.SearchBoxClickListener;
import unnamed.NewContactClickListener;
import unnamed.ClearSearchClickListener;
import unnamed.DataManageClickListener;
import unnamed.MenuClickListenerType2;
import unnamed.MenuClickListenerType3;
import unnamed.SearchRefreshReceiver;
import unnamed.ContactsBroadcastReceiver;
import unnamed.ContactsAdapter;
import unnamed.DeleteConfirmListener;
import unnamed.SmartContactsAdapter;
import unnamed.ContactViewHolder;
import unnamed.PresenceReceiver;
import unnamed.SearchCallback;
import unnamed.ContactProfile;
import unnamed.AppEnv;
import unnamed.BuddyColumns;
import unnamed.ConfirmDialog2;
import unnamed.StatReporter;
import unnamed.Utils;

/**
 * 联系人列表的Activity
 */
public class ContactsListActivity extends ActivityImagePoolBase implements TextWatcher,
        AdapterView.OnItemClickListener, SearchCallback {

    // context menu item ids
    private static final int ITEM_OPEN_CONTACT = 0;
    /**
     * The ids only need to differ from each other; onContextItemSelected acts on
     * ITEM_DELETE_CONTACT and ITEM_INVITE itself, while the other items carry their own intent or
     * click listener.
     */
    private static final int ITEM_SEND_MESSAGES = 2;
    private static final int ITEM_CALL_NUMBER = 3;
    private static final int ITEM_DELETE_CONTACT = 4;
    private static final int ITEM_EDIT_CONTACT = 10;
    private static final int ITEM_INVITE = 11;

    // handler message that hides the overlay letter
    private static final int REMOVE_INDEX = 1;
    // message to DataService.handler that loads the contacts
    private static final int DATA_INIT_MANAGETALK = 2;

    private EditText searchEdit = null; // 输入框
    private ListView contactsList = null; // 总的列表
    private ContactsAdapter contactsAdapter = null; // 总的列表的Adapter
    /**
     * Visible only while the search box holds text; afterTextChanged toggles it.
     */
    private Button clearAllButton = null;
    /**
     * Set in initSmartList, either to a new instance or to the one DataService already holds.
     */
    private ContactsCacheManager searcher = null; // 搜索使用的类
    private ListView smartList = null; // 搜索、筛选结果列表
    /**
     * Public, and its items list is read directly here, both for the hint count and to find the
     * long-pressed result row.
     */
    public SmartContactsAdapter searchAdapter = null; // 搜索结果列表的adapter
    private InputMethodManager inputMethodManager = null; // 输入法管理器
    private SearchRefreshReceiver changeReceiver = null;

    private ContactsBroadcastReceiver refreshReceiver = null; // 更新通讯录广播接收者
    /**
     * Written and read back by the helper classes through setMatchedKeys and getMatchedKeys.
     */
    private CopyOnWriteArraySet matchedKeys = null; // 搜索名匹配记录
    /**
     * Filled in onCreateContextMenu from the long-pressed contact's numbers and read again in
     * onContextItemSelected for the invite item, so it always belongs to the contact of the last
     * menu built.
     */
    private ConcurrentHashMap selectedPhones = null; // 可邀请的电话列表

    /**
     * Local copy of DataService.contacts; an index here matches a row of the main list once header
     * views are subtracted.
     */
    private LinkedList contacts = new LinkedList(); // 总的联系人列表
    /**
     * Receives the REMOVE_INDEX messages posted from onScroll and the letter bar callbacks.
     */
    private Handler handler = new ContactsListHandler(this);
    private HashMap contactMap = new HashMap(); // 联系人Map

    /**
     * Registered on BuddyColumns.CONTENT_URI in onCreate and unregistered in onDestroy.
     */
    private ContentObserver contactsObserver = new ContactsObserver(this, null);

    private LetterListView letterListView; // 联系人列表右边的字母列表控件
    private TextView overlayText; // 放大字母显示文本框

    private PresenceReceiver presenceReceiver;

    /**
     * Tracks only the main list, through onScrollStateChanged, and is reset to idle in onPause.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE; // 标记联系人列表当前滚动状态值
    /**
     * While true, onScroll leaves the overlay letter alone, so the letter chosen on the bar is not
     * replaced by the one under the list's top row.
     */
    private boolean letterTouching = false; // 标记是否在触摸字母条，状态用

    /**
     * The selected fields hold the target of the last context-menu choice, so the delete
     * confirmation that opens afterwards can read them through the static getters.
     */
    private long selectedPersonId;
    private long selectedContactId;
    private String selectedNumber;
    private int selectedPosition;

    public ContactsListActivity() {
        Utils.doNothing("ContactsList", "*******>do ContactsList()");
    }

    /**
     * These static accessors give the helper classes access to private state; each setter returns
     * the value it just stored.
     */
    public static TextView getOverlayText(ContactsListActivity instance) {
        return instance.overlayText;
    }

    public static ContactsAdapter setContactsAdapter(ContactsListActivity instance,
            ContactsAdapter contactsAdapter) {
        instance.contactsAdapter = contactsAdapter;
        return instance.contactsAdapter;
    }

    public static CopyOnWriteArraySet setMatchedKeys(ContactsListActivity instance,
            CopyOnWriteArraySet keys) {
        instance.matchedKeys = keys;
        return instance.matchedKeys;
    }

    /**
     * 执行更新通讯录动作
     * 
     * @param dofresh
     *            是否刷新联系人列表
     */
    private void refreshContacts(boolean dofresh) {
        // With dofresh false only the hint is updated, which showContactList relies on.
        if (dofresh) {
            contacts.clear();
            contacts.addAll(DataService.contacts);
            contactsAdapter.notifyDataSetChanged();
        }

        // 更新搜索输入框提示信息，联系人个数
        if (contactsList.getVisibility() == View.VISIBLE) {
            // The hint counts whichever list is showing: for example 120 entries in contacts while
            // the main list is visible, or 3 result items while the search results are visible.
            Spanned spannedText = Html.fromHtml(getString(R.string.total_contacts,
                    contacts.size()));
            searchEdit.setHint(spannedText);
        }
        else {
            Spanned spannedText2 = Html.fromHtml(getString(R.string.total_contacts,
                    searchAdapter.items.size()));
            searchEdit.setHint(spannedText2);
        }
    }

    public static boolean setLetterTouching(ContactsListActivity instance,
            boolean letterTouching) {
        instance.letterTouching = letterTouching;
        return instance.letterTouching;
    }

    public static ContactsAdapter getContactsAdapter(ContactsListActivity instance) {
        return instance.contactsAdapter;
    }

    public static void refreshContactsFrom(ContactsListActivity instance,
            boolean dofresh) {
        instance.refreshContacts(dofresh);
    }

    /**
     * 从总的联系人列表切换到搜索结果列表
     */
    private void showSearchResults(String keyword) {
        // The letter bar is hidden too, because its sections index only the main list.
        contactsList.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        smartList.setVisibility(View.VISIBLE);
        updateSearchResults(keyword);
    }

    public static Handler getHandler(ContactsListActivity instance) {
        return instance.handler;
    }

    /**
     * 显示删除确认对话框,在context menu删除联系人时使用
     */
    private void showDeleteDialog() {
        // showDialog builds the dialog through onCreateDialog on the first call and reuses that
        // instance on later calls.
        showDialog(R.id.dialog_delete_contact_confirmation);
    }

    /**
     * 更新搜索结果列表
     */
    private void updateSearchResults(String needle) {
        // 搜索输入框中有字符输入时，加入搜索结果，到搜索结果列表
        searchAdapter.replaceItems(searcher.search(needle, true));
        // The adapter is notified after its items are replaced so the result list redraws; the
        // hint below then counts the new items whenever the result list is the one showing.
        searchAdapter.notifyDataSetChanged();

        // 更新搜索输入框提示信息，联系人个数
        if (contactsList.getVisibility() == View.VISIBLE) {
            Spanned spannedText = Html.fromHtml(getString(R.string.total_contacts,
                    contacts.size()));
            searchEdit.setHint(spannedText);
        }
        else {
            Spanned spannedText2 = Html.fromHtml(getString(R.string.total_contacts,
                    searchAdapter.items.size()));
            searchEdit.setHint(spannedText2);
        }
    }

    public static EditText getSearchEdit(ContactsListActivity instance) {
        return instance.searchEdit;
    }

    /**
     * 显示联系人列表
     */
    private void showContactList() {
        // Only the hint is refreshed here; the contacts list is left as it is.
        smartList.setVisibility(View.GONE);
        contactsList.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        refreshContacts(false); // 更新提示信息，但是不更新联系人列表
    }

    public static ContactsCacheManager getSearcher(ContactsListActivity instance) {
        return instance.searcher;
    }

    public static ListView getContactsList(ContactsListActivity instance) {
        return instance.contactsList;
    }

    public static InputMethodManager getInputMethodManager(
            ContactsListActivity instance) {
        return instance.inputMethodManager;
    }

    public static long getSelectedPersonId(ContactsListActivity instance) {
        return instance.selectedPersonId;
    }

    public static long getSelectedContactId(ContactsListActivity instance) {
        return instance.selectedContactId;
    }

    public static String getSelectedNumber(ContactsListActivity instance) {
        return instance.selectedNumber;
    }

    public static CopyOnWriteArraySet getMatchedKeys(ContactsListActivity instance) {
        return instance.matchedKeys;
    }

    public static LinkedList getContacts(ContactsListActivity instance) {
        return instance.contacts;
    }

    /**
     * Must run after setContentView because it looks up the result list view. The activity is the
     * scroll, click and context-menu listener for both lists, so those callbacks check which list
     * fired or which one is visible.
     */
    private void initSmartList(ContactsListActivity cab) {
        // 如果DataService已有搜索类，就直接使用
        if (DataService.contactStore == null) {
            searcher = new ContactsCacheManager(cab);
        }
        else {
            searcher = null;
            searcher = DataService.contactStore;
        }
        // The adapter gets the same searcher that updateSearchResults queries.
        searchAdapter = new SmartContactsAdapter(this, cab, searcher);

        smartList = (ListView) findViewById(R.id.contacts_smart_list);
        ContactUtils.setFastScrollEnabled(smartList, true);
        smartList.setOnScrollListener(cab);
        smartList.setOnItemClickListener(cab);
        smartList.setOnCreateContextMenuListener(cab);
        smartList.setAdapter(searchAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.doNothing("ContactsList", "*******>do onCreate");
        super.onCreate(savedInstanceState);

        // MainTabBase.tabChanged is reset on both create and resume.
        MainTabBase.tabChanged = false;

        setContentView(R.layout.contacts_list);

        letterListView = (LetterListView) findViewById(R.id.letterlistview);
        // The activity itself receives onSearchStart, onSearchQuery and onSearchStop from the
        // letter bar.
        letterListView.setOnTouchingLetterChangedListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        searchEdit = (EditText) findViewById(R.id.contact_search_edit);
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnClickListener(new SearchBoxClickListener(this));

        // One receiver handles both the refresh and the init contact actions, and it is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(
                "com.qihoo360.messager.action.refreshcontact");
        filter.addAction("com.qihoo360.messager.action.initcontact");
        refreshReceiver = new ContactsBroadcastReceiver(this); // 通讯录更新广播接收者
        registerReceiver(refreshReceiver, filter);

        // register the receiver to get presence change for users
        IntentFilter presenceIntentFilter = new IntentFilter("com.qihoo360.gaoyaguo.presence_changed");
        // Unregistered in onDestroy along with the other receivers.
        presenceReceiver = new PresenceReceiver(ContactsListActivity.this, null);
        registerReceiver(presenceReceiver, presenceIntentFilter);

        Button addNewButton = (Button) findViewById(R.id.btn_contact_new);
        addNewButton.setOnClickListener(new NewContactClickListener(this));

        clearAllButton = (Button) findViewById(R.id.btn_clear_all);
        clearAllButton.setOnClickListener(new ClearSearchClickListener(this));

        contactsList = (ListView) findViewById(R.id.contacts_list);

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.btn_backup_addressbook, null);
        View dataManageBtn = footerView.findViewById(R.id.btn_add_user);
        dataManageBtn.setOnClickListener(new DataManageClickListener(this));

        // The footer holds the data-management button and is added before setAdapter is called on
        // the list.
        contactsList.addFooterView(footerView);

        contactsAdapter = new ContactsAdapter(ContactsListActivity.this, this);
        contactsList.setAdapter(contactsAdapter);
        contactsList.setOnCreateContextMenuListener(ContactsListActivity.this);
        contactsList.setOnItemClickListener(this);
        contactsList.setOnScrollListener(ContactsListActivity.this);

        // 判断ListView控件是否为自定义的带固定头的ListView，如果是，设置她的PinnedHeaderView
        if (contactsList instanceof PinnedHeaderListView) { // pinned header view...
            // The header is inflated with the list as parent but not attached, so it takes layout
            // parameters from the list without becoming one of its children.
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            ((PinnedHeaderListView) contactsList).setPinnedHeaderView(inflater
                    .inflate(R.layout.list_section, contactsList, false));
        }

        // Copies DataService.contacts into the local list and sets the hint; overlayText and the
        // result list are only set up after this.
        refreshContacts(true);

        overlayText = (TextView) findViewById(R.id.overlay);

        // Copies the service list again when it has entries, so the local list matches it before
        // the search list is created.
        if (DataService.contacts != null && DataService.contacts.size() > 0) {
            contacts.clear();
            contacts.addAll(DataService.contacts);
        }

        initSmartList(ContactsListActivity.this);

        // Passing true also delivers changes on URIs below the buddy content URI to
        // contactsObserver.
        getContentResolver().registerContentObserver(BuddyColumns.CONTENT_URI,
                true,
                contactsObserver);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfoIn) {
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            // Menu info that is not adapter menu info makes the method return without adding any
            // items.
            menuInfo = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        } catch (ClassCastException e) {
            Log.e("ContactsList", "bad menuInfoIn", e);
            return;
        }

        // 获取点击联系人的phone信息
        final ContactViewHolder holder = (ContactViewHolder) menuInfo.targetView
                .getTag();
        // Rows without a ContactViewHolder tag get no menu.
        if (holder == null) {
            return;
        }
        // The row's number is kept as the tag of its number text view and becomes the phone-number
        // extra of the chat intent.
        String phoneNumber = (String) holder.numberText.getTag();

        Intent intent = new Intent(this, SingleChatDetail.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);

        int size;
        // The main list reads ContactProfile objects from contacts, while the result list reads
        // NameItem objects from searchAdapter.items.
        if (contactsList.getVisibility() == View.VISIBLE) {
            Intent detailIntent = null;

            // Positions count header views, so those are subtracted and the result is clamped at
            // zero: position 5 with one header gives index 4, and position 0 with one header gives
            // 0.
            int mPosition = Math.max(menuInfo.position
                    - contactsList.getHeaderViewsCount(), 0);
            // extras maps this contact's numbers, and its size decides which call and message
            // items are added below.
            ContactProfile profile = (ContactProfile) contacts.get(mPosition);
            ConcurrentHashMap extras = profile.extras;
            String displayName = profile.name;
            menu.setHeaderTitle(displayName);
            size = extras.size();
            // With one number, the call and message items carry ready intents built from
            // displayLabel. With several numbers, the items instead get click listeners that
            // receive the whole extras map. With none, neither item is added.
            if (size == 1) {
                // 如果联系人电话只有一个，直接使用该号码
                Uri smsIntUri = Uri.fromParts("tel", profile.displayLabel, null);
                Intent callIntent = new Intent(
                        Intent.ACTION_CALL, smsIntUri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                menu.add(0, ITEM_CALL_NUMBER, 0, getString(
                        R.string.recentCalls_callNumber, profile.displayLabel))
                        .setIntent(callIntent);

                // 向指定联系人发送短信消息
                menu.add(0, ITEM_SEND_MESSAGES, 0, R.string.menu_sendTextMessage)
                        .setIntent(intent);
            }
            else if (size > 1) {
                // 如果联系人电话有多个
                menu.add(0, ITEM_CALL_NUMBER, 0, getString(
                        R.string.recentCalls_callNumber, ""))
                        .setOnMenuItemClickListener(
                                new MenuClickListenerType2(this, extras));
                menu.add(0, ITEM_SEND_MESSAGES, 0, R.string.menu_sendTextMessage)
                        .setOnMenuItemClickListener(
                                new MenuClickListenerType3(this, extras));

            }

            // Invite is offered only when every number passes the filter: 2 numbers with 2
            // invitable gives 2 - 2 = 0 and shows the item, while 2 numbers with 1 invitable do
            // not.
            selectedPhones = AppEnv.filterInviteNumbers(extras);
            if (extras.size() - selectedPhones.size() == 0) {
                menu.add(0, ITEM_INVITE, 0, R.string.invite_buddy_title);
            }

            detailIntent = new Intent();
            detailIntent.setClass(ContactsListActivity.this,
                    BuddyDetail.class);
            detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The detail screen receives the contact id and display label under these extra keys.
            detailIntent.putExtra("local_contact_id", profile.contactId);
            detailIntent.putExtra("local_buddy_phone_number", profile.displayLabel);

            menu.add(0, ITEM_OPEN_CONTACT, 0, R.string.menu_viewContact).setIntent(
                    detailIntent);

            Intent editIntent = ContactUtils.getEditContactIntent(profile.contactId);
            menu.add(0, ITEM_EDIT_CONTACT, 0, R.string.menu_editContact)
                    .setIntent(editIntent);
            // Delete carries no intent; onContextItemSelected handles it.
            menu.add(0, ITEM_DELETE_CONTACT, 0, R.string.menu_del_contact);

        }
        else if (smartList.getVisibility() == View.VISIBLE) {
            // Here menuInfo.position indexes searchAdapter.items directly, with no header
            // adjustment.
            Object o2 = searchAdapter.items.get(menuInfo.position);
            if (o2 != null && o2 instanceof NameItem) {
                NameItem item = (NameItem) o2;
                String number = item.number;
                long personId = item.personid;

                // A result with an empty name still gets an empty header title.
                if (!TextUtils.isEmpty(item.name)) {
                    menu.setHeaderTitle(item.name);
                }
                else {
                    menu.setHeaderTitle("");
                }

                // The call item is added only when the result has a number.
                if (!TextUtils.isEmpty(number)) {
                    Uri smsIntUri = Uri.fromParts("tel", number, null);
                    Intent callIntent = new Intent(
                            Intent.ACTION_CALL, smsIntUri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    menu.add(0, ITEM_CALL_NUMBER, 0, getString(
                            R.string.recentCalls_callNumber, number))
                            .setIntent(callIntent);
                }

                Intent detailIntent = new Intent();
                detailIntent.setClass(ContactsListActivity.this,
                        BuddyDetail.class);
                detailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailIntent.putExtra("local_contact_id", personId);
                detailIntent.putExtra("local_buddy_phone_number", number);

                menu.add(0, ITEM_OPEN_CONTACT, 0, R.string.menu_viewContact).setIntent(
                        detailIntent);
                // 向指定联系人发送短信消息
                menu.add(0, ITEM_SEND_MESSAGES, 0, R.string.menu_sendTextMessage)
                        .setIntent(intent);

                Intent editIntent = ContactUtils.getEditContactIntent(personId);
                editIntent.putExtra("vnd.android.cursor.dir/person", 0);
                menu.add(0, ITEM_EDIT_CONTACT, 0, R.string.menu_editContact)
                        .setIntent(editIntent);
                menu.add(0, ITEM_DELETE_CONTACT, 0, R.string.menu_del_contact);

            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case R.id.dialog_delete_contact_confirmation:
                // The builder uses the parent activity as its context, so the dialog is shown by
                // the hosting activity. OK runs DeleteConfirmListener and Cancel only closes the
                // dialog.
                dialog = new AlertDialog.Builder(this.getParent()).setIcon(
                        android.R.drawable.ic_dialog_alert).setMessage(
                        R.string.deleteConfirmation).setNegativeButton(
                        android.R.string.cancel, null).setPositiveButton(
                        android.R.string.ok, new DeleteConfirmListener(this, null))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doNothing("ContactsList", "onDestroy ------------------------------------------------");

        // Both adapters are emptied, and each receiver and the content observer registered in
        // onCreate is released here; a receiver left registered would outlive the activity.
        if (contactsAdapter != null)
            contactsAdapter.clearItems();

        if (changeReceiver != null) {
            unregisterReceiver(changeReceiver);
        }

        if (refreshReceiver != null) {
            unregisterReceiver(refreshReceiver);
        }

        if (presenceReceiver != null) {
            unregisterReceiver(presenceReceiver);
        }

        contacts.clear();
        // Detaching the adapter drops the list's reference to it.
        contactsList.setAdapter(null);
        contactMap.clear();

        searchAdapter.clearItems();
        getContentResolver().unregisterContentObserver(contactsObserver);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position,
            long id) {
        Intent intent = null;

        // Positions at or past the end of contacts, such as the footer row, do nothing.
        if (position >= contacts.size()) {
            return;
        }
        ContactProfile profile = (ContactProfile) contacts.get(position);
        ConcurrentHashMap map_tmp = profile.extras; // 获取当前联系人的电话信息
        Utils.doNothing("ContactsList", "======>>>map_tmp size is " + map_tmp.size());

        // 搜索结果列表或只有一个电话的联系人，直接进入聊天；否则显示一个对话框
        if (smartList.equals(adapterView) || map_tmp.size() == 1) {
            // A tap on the result list, or on a contact with exactly one number, opens the chat
            // right away with the number from the row's tag. Otherwise ConfirmDialog2 is shown on
            // the parent activity with the contact's number map, so one number can be picked.
            final ContactViewHolder holder = (ContactViewHolder) view
                    .getTag();
            String phoneNumber = (String) holder.numberText.getTag();

            intent = new Intent(ContactsListActivity.this, SingleChatDetail.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
            startActivity(intent);
        }
        else {
            // 点击某个联系人，展开更多的电话
            new ConfirmDialog2(getParent(), getParent(),
                    3, map_tmp)
                    .show();

        }
    }

    /**
     * 在搜索结果列表按返回键时，清空搜索框并回到联系人列表
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled; repeats from a held key are ignored.
        // Clearing the text also fires afterTextChanged with empty input, which switches back to
        // the main list as well.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (smartList.getVisibility() == View.VISIBLE) {
                searchEdit.getText().clear(); // 手机界面按返回时，清空搜索框的内容
                showContactList();
            }
        }
        // Returning false leaves the key unconsumed in every case.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Reset so a scroll state left from before the pause cannot make onScroll show the overlay
        // letter.
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        // 隐藏右侧放大字母文本框
        if (overlayText != null) {
            overlayText.setVisibility(View.GONE);
        }
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MainTabBase.tabChanged = false;

        // Refreshes the hint only when the main list is showing; a visible result list keeps its
        // state.
        if (contactsList.getVisibility() == View.VISIBLE) {
            showContactList();
        }

        // 如果contacts为空，reload 一遍
        if (contacts.size() == 0) {

            // Copies from DataService if it already has contacts; otherwise it asks the
            // DataService handler to load them.
            if (DataService.contacts.size() > 0) {
                contacts.clear();
                contacts.addAll(DataService.contacts);
            }
            else {
                // 通知DataService加载联系人数据
                if (DataService.handler != null) {
                    // hasMessages keeps a second load request from being queued while one is still
                    // pending; the obtained Message is simply not sent in that case.
                    Message msg = DataService.handler.obtainMessage();
                    msg.what = DATA_INIT_MANAGETALK;
                    if (!DataService.handler
                            .hasMessages(DATA_INIT_MANAGETALK)) {
                        msg.sendToTarget();
                    }
                }

            }

        }

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        switch (view.getId()) {
            case R.id.contacts_list:
                // The pinned header is reconfigured from the first visible position on every
                // scroll of the main list.
                if (view instanceof PinnedHeaderListView)
                    ((PinnedHeaderListView) view).configurePinnedHeader(firstVisibleItem);

                // 当正在滚动联系人列表，并且用户没有触摸右侧字母选择条，就启动handler
                // 显示联系人索引和设置300毫秒后发送消息隐藏右侧字母文本框
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!letterTouching) {
                            // The overlay shows the first character of the row just below the top
                            // one: with firstVisibleItem 4 it reads contacts.get(5), and a name
                            // such as Anna shows A. Each scroll event removes and reposts
                            // REMOVE_INDEX, so the letter stays until 300 ms after the last event.
                            int position = firstVisibleItem + 1;
                            if (position < contacts.size()) {
                                String name = ((ContactProfile) contacts.get(position)).name;
                                if (!TextUtils.isEmpty(name)) {

                                    // 显示联系人所属索引
                                    overlayText.setText(name.substring(0, 1));
                                    overlayText.setVisibility(View.VISIBLE);
                                    handler.removeMessages(REMOVE_INDEX);
                                    handler.sendEmptyMessageDelayed(REMOVE_INDEX, 300L);
                                }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A scroll state change on either list hides the keyboard, but only the main list's state
        // is kept.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);

        switch (view.getId()) {
            case R.id.contacts_list:
                this.scrollState = scrollState;
                break;
            default:
                break;
        }
    }

    // callbacks from the letter index bar
    @Override
    public void onSearchStart() {
        // Cancels any pending REMOVE_INDEX so the overlay stays up while the bar is being touched.
        handler.removeMessages(REMOVE_INDEX);
        letterTouching = true;
        overlayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchQuery(String query) {
        // Jumps to the first row of the section whose label equals the touched letter: with
        // sections A, B, C and query B, it selects getPositionForSection(1). A letter with no
        // matching section leaves the list where it is.
        overlayText.setText(query);
        String[] sections = (String[]) contactsAdapter.getSections();
        for (int i = 0; i < sections.length; i++) {
            if (query.equals(sections[i])) {
                int position = contactsAdapter.getPositionForSection(i);
                contactsList.setSelection(position);
                return;
            }
        }
    }

    @Override
    public void onSearchStop() {
        // letter bar released: delayed message 2 to the list handler
        handler.sendEmptyMessageDelayed(2, 300L);
        // The overlay is hidden at once when the bar is released.
        overlayText.setVisibility(View.GONE);
    }

    // callbacks from the letter index bar end

    @Override
    protected void onStop() {
        super.onStop();
        // Nothing in this class makes the box focusable again after this.
        searchEdit.setFocusable(false);
        inputMethodManager.hideSoftInputFromWindow(
                searchEdit.getWindowToken(), 0);
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String input = editable.toString();
        Utils.doNothing("ContactsList", "afterTextChanged -------------- input:"
                + input);

        // 输入框文字内容为空时，显示所有联系人；输入框有内容时，显示搜索到的内容
        if (TextUtils.isEmpty(input)) {
            // Counter 20001 is recorded each time the input becomes empty, including when back
            // clears it.
            StatReporter.increaseStatCounter(20001);
            if (smartList.getVisibility() == View.VISIBLE) {
                showContactList();
            }
            // 搜索框清除的小X
            clearAllButton.setVisibility(View.GONE);

        }
        else {
            // The first character typed switches from the main list to the results; later edits
            // only rerun the search on the result list already showing.
            if (contactsList.getVisibility() == View.VISIBLE) {
                showSearchResults(input);
            }
            else {
                updateSearchResults(input);
            }
            // The clear button is shown whenever there is input, whichever list was visible
            // before.
            clearAllButton.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Only afterTextChanged from TextWatcher does any work.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context menu 选中以后的处理
        AdapterView.AdapterContextMenuInfo menuInfo;
        try {
            menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Utils.doNothing("ContactsList", "bad menuInfo " + e.toString());
            return false;
        }

        // Applies the same header adjustment as onCreateContextMenu, so the index matches the row
        // the menu was built for.
        if (contactsList.getVisibility() == View.VISIBLE) {
            int mPosition = Math.max(menuInfo.position
                    - contactsList.getHeaderViewsCount(), 0);
            // The selected fields are saved for every item chosen from the main list, before the
            // switch on the item id.
            selectedPersonId = ((ContactProfile) contacts.get(mPosition)).contactId;
            selectedContactId = ((ContactProfile) contacts.get(mPosition)).personId;
            selectedPosition = mPosition;

            switch (item.getItemId()) {
                case ITEM_DELETE_CONTACT:
                    // 点击删除联系人，弹出提示语
                    showDeleteDialog();
                    return true;
                case ITEM_INVITE:
                    // selectedPhones still holds the numbers filtered when this menu was built.
                    // With several, ConfirmDialog2 lets one be chosen; with exactly one, the
                    // invite dialog opens for it; with none, nothing is shown.
                    if (selectedPhones.size() > 1) {
                        new ConfirmDialog2(getParent(), getParent(),
                                4,
                                selectedPhones).show();
                    }
                    else if (selectedPhones.size() == 1) {
                        Iterator iterator = selectedPhones.keySet().iterator();
                        String tmpPhone = "";
                        if (iterator.hasNext()) {
                            tmpPhone = (String) iterator.next();
                        }
                        AppEnv.showInviteDialog(ContactsListActivity.this, tmpPhone);
                    }
                    return true;
            }

        }
        else if (smartList.getVisibility() == View.VISIBLE) {
            switch (item.getItemId()) {
                case ITEM_DELETE_CONTACT:
                    // 保存选中的personId和号码，点击删除联系人，弹出提示语
                    Object o = searchAdapter.items.get(menuInfo.position);
                    if (o != null) {
                        NameItem item1 = (NameItem) o;
                        selectedPersonId = item1.personid;
                        selectedNumber = item1.number;
                        showDeleteDialog();
                    }

                    return true;
            }
        }
        // Items not handled here go to the superclass; the call, message, view and edit items
        // carry their own intents or click listeners.
        return super.onContextItemSelected(item);
    }

}
