/*
 * An Android screen for picking phone contacts, which are then handed to the confirm, add and
 * invite listeners. It builds one row per contact number key that is not already a buddy's
 * phoneMd5, and indexes those rows into 27 letter sections for the letter bar and the pinned
 * header. Typing in the search box swaps the full list for a second list, filled from a separate
 * candidate pool that QuickFindHelper filters. Both lists share one selection, selectedNumbers,
 * and a pick in the search list is mirrored onto the full list before the full list comes back.
 * Helper listener, task and handler classes reach the private state through the static accessors
 * at the end.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.view.LetterListView;
import com.qihoo360.kouxin.addressbook.ui.view.PinnedHeaderListView;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.QuickFindHelper;
import unnamed.LetterSectionIndexer;
import unnamed.SearchCallback;
import unnamed.ContactProfile;
import unnamed.ChatDataStore;
import unnamed.BuddyRecord;
import unnamed.AddBuddyHandler;
import unnamed.FocusInputClickListener;
import unnamed.ClearInputClickListener;
import unnamed.AddByUsernameClickListener2;
import unnamed.CloseClickListener;
import unnamed.InviteClickListener;
import unnamed.AddByNameClickListener;
import unnamed.NoOpClickListener;
import unnamed.BuddyListAdapter;
import unnamed.AddBuddyTask;
import unnamed.InviteSmsTask;
import unnamed.SmartContactsAdapter3;
import unnamed.ContactViewHolder2;
import unnamed.Utils;

/**
 * Besides the declared interfaces, it is registered as the letter bar's touch listener and as the
 * contacts list's scroll listener. onScroll and onScrollStateChanged are what serve those
 * registrations.
 */
public class AddBuddyActivity extends ActivityImagePoolBase implements TextWatcher, AdapterView.OnItemClickListener,
        SearchCallback {
    private ContactsCacheManager contactSource = null;
    private LetterListView letterListView;
    private ListView contactsList = null;
    private BuddyListAdapter contactsAdapter = null;
    public SmartContactsAdapter3 smartAdapter = null;
    private ListView smartList = null;
    private EditText searchEdit = null;

    private TextView totalSelectedText;
    private TextView overlayText;
    private TextView headerText;
    private Button okButton;
    private Button cancelButton;

    private InputMethodManager inputMethodManager = null;
    /**
     * Row i here must be row i of contactsList, because onItemClick and onScroll index into it by
     * list position.
     */
    public LinkedList displayItems = new LinkedList();
    private QuickFindHelper searchEngine = null;
    /**
     * Built once in initSmartList, searched on every keystroke by filterContacts, and cleared and
     * nulled in onDestroy.
     */
    private List smartCandidates = null;
    /**
     * While true, onScroll shows no initial-letter overlay, so the letter bar owns the overlay.
     * Only setIsWaitingForSearch sets it back.
     */
    private boolean letterTouching = false;
    private LetterSectionIndexer sectionIndex = null;
    private String inviteSms = null;
    /**
     * Mirrors the last value from onScrollStateChanged. onScroll shows the overlay only when this
     * is not idle.
     */
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Holds the number keys kept in each row's numberText tag. Every add checks contains first, so
     * a key appears at most once.
     */
    private ArrayList selectedNumbers = new ArrayList();
    private InviteSmsTask searchTask = null;

    /**
     * Keyed by phoneMd5 of current buddies; both candidate lists skip any key found here.
     */
    private HashMap existingContacts = new HashMap();

    /**
     * Messages 1 and 2 are posted to it with a 300 ms delay by onScroll and onSearchStop.
     */
    private Handler handler = new AddBuddyHandler(this);
    private View.OnClickListener confirmClickListener = new InviteClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addbuddy_main);
        inviteSms = getResources().getString(R.string.invite_sms);

        sectionIndex = new LetterSectionIndexer(this, 1);
        headerText = (TextView) findViewById(R.id.tv_list_header);
        headerText.setText("短信邀请");

        totalSelectedText = (TextView) findViewById(R.id.total_selected);

        letterListView = (LetterListView) findViewById(R.id.letterlistview);
        letterListView.setOnTouchingLetterChangedListener(this);

        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        searchEdit = ((EditText) findViewById(R.id.contact_search_edit));
        searchEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnClickListener(new FocusInputClickListener(this));

        Button clearBtn = (Button) findViewById(R.id.btn_clear_all);
        clearBtn.setOnClickListener(new ClearInputClickListener(this));

        contactsList = (ListView) findViewById(R.id.contacts_list);
        contactsAdapter = new BuddyListAdapter(this, this);
        contactsList.setAdapter(contactsAdapter);
        contactsList.setOnCreateContextMenuListener(this);
        contactsList.setOnItemClickListener(this);
        contactsList.setOnScrollListener(this);
        if (contactsList instanceof PinnedHeaderListView) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View localView1 = inflater.inflate(R.layout.list_section, contactsList, false);
            ((PinnedHeaderListView) contactsList).setPinnedHeaderView(localView1);
        }
        // Must run before loadContacts and initSmartList, because both filter against
        // existingContacts.
        loadExistingContacts();
        loadContacts(true);

        overlayText = (TextView) findViewById(R.id.overlay);
        searchEngine = new QuickFindHelper();
        initSmartList(this);

        Button addByUsernameBtn = (Button) findViewById(R.id.btn_add_user_by_username);
        addByUsernameBtn.setOnClickListener(new AddByUsernameClickListener2(this));

        // add btns
        okButton = (Button) findViewById(R.id.btn_choose_ok);
        cancelButton = (Button) findViewById(R.id.btn_choose_cancel);
        cancelButton.setOnClickListener(new CloseClickListener(this));
        okButton.setOnClickListener(confirmClickListener);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only dialog_add_by_username is built here; any other id falls through to the base class.
        // The positive button's listener is given the phone field.
        switch (id) {
            case R.id.dialog_add_by_username: {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle("通过手机号邀请");

                LayoutInflater factory = LayoutInflater.from(this);
                View viewDlg = factory.inflate(R.layout.dlg_addbuddy_by_username, null, false);
                final EditText usernameEdit = (EditText) viewDlg.findViewById(R.id.addbuddy_phone);
                EditText nameEdit = (EditText) viewDlg.findViewById(R.id.addbuddy_name);

                ad.setView(viewDlg);
                ad.setPositiveButton("完成", new AddByNameClickListener(this, usernameEdit));
                ad.setNegativeButton(android.R.string.cancel, new NoOpClickListener(this));
                return ad.create();
            }
        }
        return super.onCreateDialog(id);
    }

    private void initSmartList(AddBuddyActivity parent) {
        // Uses the shared DataService.contactStore when one exists, otherwise builds a new cache
        // manager for this screen.
        if (DataService.contactStore == null) {
            contactSource = new ContactsCacheManager(parent);
        } else {
            contactSource = null;
            contactSource = DataService.contactStore;
        }

        smartCandidates = new ArrayList();
        // Candidates come from the static ContactsCacheManager.uniqueItems whichever
        // contactSource was picked above. Entries with no number or an existing key are excluded.
        int max = ContactsCacheManager.uniqueItems.size();
        NameItem item;
        for (int i=0; i<max; i++) {
            item = (NameItem) ContactsCacheManager.uniqueItems.get(i);
            if (!TextUtils.isEmpty(item.number)) {
                if (!existingContacts.containsKey(item.number)) {
                    smartCandidates.add(item);
                }
            }
        }

        smartAdapter = new SmartContactsAdapter3(AddBuddyActivity.this, parent, contactSource);
        smartList = (ListView) findViewById(R.id.smart_list);
        ContactUtils.setFastScrollEnabled(smartList, true);
        smartList.setOnItemClickListener(parent);
        smartList.setOnCreateContextMenuListener(parent);
        smartList.setAdapter(smartAdapter);
    }

    private void loadExistingContacts() {
        existingContacts.clear();
        // Clearing first makes repeated calls rebuild the map rather than add to it. Buddies with
        // an empty phoneMd5 are left out.
        ArrayList list = ChatDataStore.queryAllBuddies(AddBuddyActivity.this.getContentResolver());
        for (int i = 0, size = list.size(); i < size; i++) {
            BuddyRecord chatBuddy = (BuddyRecord) list.get(i);
            if (!TextUtils.isEmpty(chatBuddy.phoneMd5)) {
                existingContacts.put(chatBuddy.phoneMd5, chatBuddy);
            }
        }
    }

    @Override
    public void onSearchStart() {
        // Cancels any pending overlay message 1 from a scroll, so the overlay stays up while a
        // finger is on the letter bar.
        handler.removeMessages(1);
        letterTouching = true;
        overlayText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchStop() {
        // The overlay hides at once. Message 2 follows 300 ms later.
        handler.sendEmptyMessageDelayed(2, 300);
        overlayText.setVisibility(View.GONE);
    }

    @Override
    public void onSearchQuery(String query) {
        overlayText.setText(query);

        // Linear scan for a section title equal to the touched letter. If none matches, the list
        // does not move. Assumes getSections returns a String array.
        String[] sections = (String[]) contactsAdapter.getSections();
        int i = 0;
        while (i < sections.length) {
            if (query.equals(sections[i])) {
                int position = contactsAdapter.getPositionForSection(i);
                contactsList.setSelection(position);
                break;
            }
            i++;
        }
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String numberKey;
        ContactViewHolder2 holder;
        // Which list is visible decides how a click is read. In the full list, the ListView's
        // checked state for the position decides add or remove.
        if (contactsList.getVisibility() == View.VISIBLE) {
            holder = (ContactViewHolder2) view.getTag();
            String name = (String) holder.nameText.getTag();
            numberKey = (String) holder.numberText.getTag();
            if (contactsList.isItemChecked(position)) {
                holder.checkBox.setChecked(true);
                if (!selectedNumbers.contains(numberKey)) {
                    selectedNumbers.add(numberKey);
                }
            } else {
                holder.checkBox.setChecked(false);
                if (selectedNumbers.contains(numberKey)) {
                    selectedNumbers.remove(numberKey);
                }
            }
            Spanned text = Html.fromHtml(getString(R.string.total_selected, selectedNumbers.size()));
            totalSelectedText.setText(text);
        } else if (smartList.getVisibility() == View.VISIBLE) {
            holder = (ContactViewHolder2) view.getTag();
            numberKey = (String) holder.numberText.getTag();
            // The loop bound is the adapter count, but it indexes displayItems, so the two sizes
            // must agree.
            int total = contactsAdapter.getCount();
            ContactProfile profileNow = null;
            if (smartList.isItemChecked(position)) {
                for (int i=0; i<total; i++) {
                    profileNow = (ContactProfile) displayItems.get(i);
                    // Every full-list row whose displayLabel equals the picked key is toggled. The
                    // same number appearing under several contacts therefore changes together.
                    if (numberKey.equals(profileNow.displayLabel)) {
                        contactsList.setItemChecked(i, true);
                    }
                }
                if (!selectedNumbers.contains(numberKey)) {
                    selectedNumbers.add(numberKey);
                }
            } else {
                for (int i=0; i<total; i++) {
                    profileNow = (ContactProfile) displayItems.get(i);
                    if (numberKey.equals(profileNow.displayLabel)) {
                        contactsList.setItemChecked(i, false);
                    }
                }
                if (selectedNumbers.contains(numberKey)) {
                    selectedNumbers.remove(numberKey);
                }
            }
            // After any pick the full list returns. The search list's own check is cleared so the
            // next search shows the row unchecked.
            showSelectedView();
            smartList.setItemChecked(position, false);
        }
    }

    private void showSelectedView() {
        smartList.setVisibility(View.GONE);
        contactsList.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);

        loadContacts(false);

        // The counter string is formatted with the current size: with three keys selected it
        // receives 3.
        Spanned text = Html.fromHtml(getString(R.string.total_selected, selectedNumbers.size()));
        totalSelectedText.setText(text);
    }

    /**
     * Empty text returns to the full list. Otherwise the first character swaps in the search list
     * and filters it. Example: typing "w" swaps and filters, while "wa" after it only filters
     * again.
     */
    public void afterTextChanged(Editable paramEditable) {
        String prefix = paramEditable.toString();
        Utils.doNothing("AddBuddyActivity", "afterTextChanged -------------- input:" + prefix);
        if (TextUtils.isEmpty(prefix)) {
            if (smartList.getVisibility() == View.VISIBLE) {
                showSelectedView();
            }
        } else {
            if (contactsList.getVisibility() == View.VISIBLE) {
                showSearchResults(prefix);
            } else {
                filterContacts(prefix);
            }
        }
    }

    private void showSearchResults(String prefix) {
        contactsList.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        smartList.setVisibility(View.VISIBLE);
        filterContacts(prefix);
    }

    private void filterContacts(String prefix) {
        // Trimmed and upper-cased before searching: "  li " becomes "LI".
        String filter = String.valueOf(prefix).trim().toUpperCase();
        List list = searchEngine.search(this, filter, true, smartCandidates);
        smartAdapter.replaceItems(list);
        smartAdapter.notifyDataSetChanged();
    }

    public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {

    }

    public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    }

    public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
        boolean result;
        // getRepeatCount() == 0 ignores auto-repeat. Clearing the text fires afterTextChanged,
        // which switches back already because the search list is still visible. The explicit
        // showSelectedView then repeats it, and returning true consumes the key.
        if (paramInt == KeyEvent.KEYCODE_BACK && paramKeyEvent.getRepeatCount() == 0 &&
                smartList.getVisibility() == View.VISIBLE) {
            searchEdit.getText().clear();
            showSelectedView();
            result = true;
        } else {
            result = super.onKeyDown(paramInt, paramKeyEvent);
        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doNothing("AddBuddyActivity", "onDestroy ------------------------------------------------");
        // Releases the adapter and cancels a running task with interruption allowed. searchEngine
        // is assigned in onCreate, so it is non-null here.
        if (contactsAdapter != null) {
            contactsAdapter.release();
        }
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        if (smartCandidates != null) {
            smartCandidates.clear();
        }
        smartCandidates = null;
        searchEngine.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resetting to idle keeps onScroll from showing the overlay after a return until the user
        // scrolls again.
        scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        if (overlayText != null) {
            overlayText.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the selected-count text if the full list is showing.
        if (contactsList.getVisibility() == View.VISIBLE) {
            showSelectedView();
        }
        // With no rows, DataService's handler is sent message 2, but only when none is already
        // queued. Duplicates are not stacked.
        if (displayItems.size() == 0) {
            if (DataService.handler != null) {
                Message msg = DataService.handler.obtainMessage();
                msg.what = 2;
                if (!DataService.handler.hasMessages(2)) {
                    msg.sendToTarget();
                }
            }
        }
    }


    /**
     * Only the contacts list reacts. While it scrolls and the letter bar is untouched, the overlay
     * shows the first character of the name one row below the top. Example: "Wang" shows "W".
     * Removing message 1 before re-posting it means the 300 ms timer restarts on every scroll
     * callback.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        switch (view.getId()) {
            case R.id.contacts_list:
                if (view instanceof PinnedHeaderListView) {
                    ((PinnedHeaderListView) view).configurePinnedHeader(firstVisibleItem);
                }
                if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !letterTouching &&
                        (firstVisibleItem + 1) < displayItems.size() ) {
                    ContactProfile persionInfo = (ContactProfile) displayItems.get(firstVisibleItem + 1);
                    String name = persionInfo.name;
                    if (!TextUtils.isEmpty(name)) {
                        overlayText.setText(name.substring(0, 1));
                        overlayText.setVisibility(View.VISIBLE);
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 300);
                    }
                }
                break;
            default:
                break;
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change hides the soft keyboard.
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        this.scrollState = scrollState;
    }

    /**
     * Counts names into 27 buckets, then turns the counts into start positions by running sums.
     * Bucket 0 takes empty names and initials below 'A', buckets 1 to 26 take 'A' to 'Z', and
     * anything above 'Z', lowercase included, joins bucket 26. Example: counts 2, 3, 0 for buckets
     * 0 to 2 give starts 0, 2, 5. The starts are real list positions only if the contacts are
     * ordered by bucket. With an empty list, only totalCount is reset and the arrays keep their
     * old values.
     */
    private void computeSectionIndex(List contacts) {
        int total = contacts.size();
        if (total > 0) {
            sectionIndex.sectionStarts = new int[27];
            sectionIndex.sectionCounts = new int[27];

            // section 0 takes initials before 'A'; initials after 'Z' are counted with 'Z'
            int initial;
            for (int i=0; i<total; i++) {
                ContactProfile profile = (ContactProfile) contacts.get(i);
                String name = profile.name;

                if (TextUtils.isEmpty(name)) {
                    sectionIndex.sectionCounts[0]++;
                    continue;
                }
                // The bucket uses the first character of the pinyin for the name's first
                // character, not the raw character.
                initial = Utils.getPinyin(name.charAt(0)).charAt(0);
                if (initial < 'A') {
                    sectionIndex.sectionCounts[0]++;
                } else if (initial > 'Z') {
                    sectionIndex.sectionCounts[26]++;
                } else {
                    sectionIndex.sectionCounts[initial - 'A' + 1]++;
                }
            }

            sectionIndex.sectionStarts[0] = 0;
            initial = sectionIndex.sectionCounts[0];
            for (int i=1; i<27; i++) {
                sectionIndex.sectionStarts[i] = initial;
                initial += sectionIndex.sectionCounts[i];
            }
            sectionIndex.totalCount = initial;
        } else {
            sectionIndex.totalCount = 0;
        }
    }

    /**
     * Only a forced refresh rebuilds anything. Each extras key of each contact becomes its own
     * row, so a contact with two numbers gives two rows with the same name. The sections are
     * recomputed before the adapter is told to redraw.
     */
    private void loadContacts(boolean forceRefresh) {
        if (forceRefresh) {
            displayItems.clear();
            int max = DataService.contacts.size();
            for (int i=0; i<max; i++) {
                ContactProfile profile = (ContactProfile) DataService.contacts.get(i);
                for (Object keyObj : profile.extras.keySet()) {
                    String key = (String) keyObj;
                    if (!existingContacts.containsKey(key)) {
                        ContactProfile newProfile = new ContactProfile();
                        newProfile.displayLabel = key;
                        newProfile.name = profile.name;
                        displayItems.add(newProfile);
                    }
                }
            }

            computeSectionIndex(displayItems);
            contactsAdapter.notifyDataSetChanged();
        }
    }

    private void startAddBuddyTask(String jid) {
        // Without a network connection only a toast is shown. Otherwise AddBuddyTask runs with the
        // jid as its single argument.
        if (!Utils.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.error_msg_no_connection_available), Toast.LENGTH_LONG).show();
        } else {
            new AddBuddyTask(this, this, "添加中", "请稍候...").execute(new String[]{jid});
        }
    }

    /**
     * Static accessors for the helper classes that cannot reach the private fields. The setters
     * return the value they store.
     */
    public static ListView getContactsList(AddBuddyActivity owner) {
        return owner.contactsList;
    }

    public static InputMethodManager getInputMethodManager(AddBuddyActivity owner) {
        return owner.inputMethodManager;
    }

    public static String getInviteSms(AddBuddyActivity owner) {
        return owner.inviteSms;
    }

    public static EditText getSearchEdit(AddBuddyActivity owner) {
        return owner.searchEdit;
    }

    public static InviteSmsTask getSearchTask(AddBuddyActivity owner) {
        return owner.searchTask;
    }

    public static InviteSmsTask setSearchTask(AddBuddyActivity owner, InviteSmsTask value) {
        owner.searchTask = value;
        return value;
    }

    public static LetterSectionIndexer getSectionIndex(AddBuddyActivity owner) {
        return owner.sectionIndex;
    }

    public static ArrayList getSelectedNumbers(AddBuddyActivity owner) {
        return owner.selectedNumbers;
    }

    public static TextView getTipView(AddBuddyActivity owner) {
        return owner.overlayText;
    }

    /**
     * Writes letterTouching, the flag that onScroll checks.
     */
    public static boolean setIsWaitingForSearch(AddBuddyActivity owner, boolean value) {
        owner.letterTouching = value;
        return value;
    }

    public static void startAddBuddyTask(AddBuddyActivity owner, String jid) {
        owner.startAddBuddyTask(jid);
    }
}
