/*
 * Shows a picker of people to start a chat with, built by merging address-book contacts from
 * DataService with buddies cached in ChatDataStore. loadContactData fills contactItems for the
 * alphabetical list, searchResults for the search list, and the letter counts in indexer. Typing
 * in the search box hides the alphabetical list and letter bar and shows the filtered list;
 * clearing the text swaps them back. Touching the letter bar jumps the list to a section. Tapping
 * a row in either list opens SingleChatDetail for that row's target. onCreate must create indexer
 * and contactsAdapter before calling loadContactData, because loading writes to both.
 */
package com.qihoo360.kouxin.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.addressbook.ui.view.LetterListView;
import com.qihoo360.kouxin.addressbook.ui.view.PinnedHeaderListView;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import unnamed.BuddyRecord;
import unnamed.ChatDataStore;
import unnamed.ContactProfile;
import unnamed.ContactUtils;
import unnamed.CreateChatHandler;
import unnamed.ClearSearchClickListener2;
import unnamed.ConfirmChatClickListener;
import unnamed.BuddyNameComparator2;
import unnamed.BuddyListAdapter3;
import unnamed.CreateNewChatAdapter;
import unnamed.LetterSectionIndexer;
import unnamed.QuickFindHelper;
import unnamed.SearchCallback;
import unnamed.ShowKeyboardClickListener;
import unnamed.Utils;

public class CreateNewChat extends ActivityImagePoolBase implements
        TextWatcher, AdapterView.OnItemClickListener, SearchCallback
{
    public static String chatType = "chat";
    public static String groupChatType = "groupchat";

    private static String modeExtraKey = "mode";
    private static String maxExtraKey = "max";
    private static String buddyIdsExtraKey = "buddyIDs";

    /**
     * Builds the launch intent read back by initFromIntent. excludedIds may be null, in which case
     * no rows are filtered out. The ids are compared against the running row ids that
     * loadContactData assigns, not against any stored contact key.
     */
    public static Intent createIntent(Context context, String mode,
            int maxCount, ArrayList<Integer> excludedIds)
    {
        Intent intent = new Intent(context, CreateNewChat.class);
        intent.putExtra(modeExtraKey, mode);
        intent.putExtra(maxExtraKey, maxCount);
        intent.putExtra(buddyIdsExtraKey, excludedIds);
        return intent;
    }

    // Accessors used by the handler and listeners that live outside this class.
    public static TextView getOverlayView(CreateNewChat chat)
    {
        return chat.overlayView;
    }

    /**
     * Returns the value it stored, so a caller can set the flag and test it in one expression.
     */
    public static boolean setLetterTouching(CreateNewChat chat, boolean touching)
    {
        chat.letterTouching = touching;
        return touching;
    }

    public static EditText getSearchEditText(CreateNewChat chat)
    {
        return chat.searchEditText;
    }

    public static InputMethodManager getInputMethodManager(CreateNewChat chat)
    {
        return chat.inputMethodManager;
    }

    public static ArrayList<BuddyRecord> getSelectedBuddies(CreateNewChat chat)
    {
        return chat.selectedBuddies;
    }

    public static String getChatMode(CreateNewChat chat)
    {
        return chat.chatMode;
    }

    public static String getFirstSearchKey(CreateNewChat chat)
    {
        return chat.firstSearchKey;
    }

    public static String getSecondSearchKey(CreateNewChat chat)
    {
        return chat.secondSearchKey;
    }

    public static LetterSectionIndexer getIndexer(CreateNewChat chat)
    {
        return chat.indexer;
    }

    private ArrayList<Integer> excludedIds = null;

    private ListView contactsListView = null;

    private BuddyListAdapter3 contactsAdapter = null;

    private EditText searchEditText = null;

    private InputMethodManager inputMethodManager = null;

    /**
     * Holds one row per contact key plus one row per unmatched cached buddy, sorted and with
     * excluded ids removed. The alphabetical list indexes it by row position when an item is
     * clicked or scrolled.
     */
    public LinkedList<BuddyRecord> contactItems = new LinkedList<BuddyRecord>();

    private LetterSectionIndexer indexer = null;


    private LetterListView letterListView;

    private TextView overlayView;

    private ArrayList<BuddyRecord> selectedBuddies = new ArrayList<BuddyRecord>();

    private ListView searchListView = null;

    private CreateNewChatAdapter searchAdapter = null;

    /**
     * Filters searchResults; its release() is called in onDestroy.
     */
    private QuickFindHelper nameSearcher = null;

    /**
     * Holds NameItem entries, possibly several per contact row. Each entry carries the row's id
     * and its target string in mTag.
     */
    private List searchResults = null;

    private String firstSearchKey;

    private String secondSearchKey;

    private Handler handler = new CreateChatHandler(this);

    private View.OnClickListener clearClickListener = new ConfirmChatClickListener(
            this);

    /**
     * True while a finger is on the letter bar; onScroll skips its own letter popup during that
     * time. This class only ever sets it to true, and the public setLetterTouching is its other
     * writer.
     */
    private boolean letterTouching = false;

    private String chatMode = chatType;
    private int maxCount = 1;

    /**
     * A missing or empty mode falls back to chatType. A missing max falls back to 1.
     */
    private void initFromIntent(Intent intent) {
        chatMode = intent.getStringExtra(modeExtraKey);
        if (TextUtils.isEmpty(chatMode)) {
            chatMode = chatType;
        }
        maxCount = intent.getIntExtra(maxExtraKey, 1);
        excludedIds = intent.getIntegerArrayListExtra(buddyIdsExtraKey);

        this.selectedBuddies.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_new_chat);

        // Must run before loadContactData so that excludedIds is already set when rows are
        // filtered.
        initFromIntent(getIntent());

        // Created before loadContactData, which writes sectionStarts, sectionCounts and totalCount
        // into it.
        indexer = new LetterSectionIndexer(this, 1);

        letterListView = (LetterListView) this
                .findViewById(R.id.letterlistview);
        letterListView.setOnTouchingLetterChangedListener(this);

        selectedBuddies.size();

        contactsListView = (ListView) findViewById(R.id.contacts_list);

        contactsAdapter = new BuddyListAdapter3(this, this);

        contactsListView.setAdapter(contactsAdapter);
        contactsListView.setOnCreateContextMenuListener(this);
        contactsListView.setOnItemClickListener(this);
        contactsListView.setOnScrollListener(this);

        // Only a PinnedHeaderListView gets the inflated section header. onScroll repositions that
        // header as the list moves.
        if (contactsListView instanceof PinnedHeaderListView) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ((PinnedHeaderListView) contactsListView)
                    .setPinnedHeaderView(inflater.inflate(R.layout.list_section,
                            contactsListView, false));
        }

        overlayView = (TextView) findViewById(R.id.overlay);

        nameSearcher = new QuickFindHelper();

        loadContactData();

        inputMethodManager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        searchEditText = (EditText) this.findViewById(R.id.cnc_et_search);
        searchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        searchEditText.addTextChangedListener(this);

        searchEditText.setOnClickListener(new ShowKeyboardClickListener(this));

        final View btnClearAllView = findViewById(R.id.btn_clear_all);
        btnClearAllView.setOnClickListener(new ClearSearchClickListener2(this));

    }

    /**
     * The first loop expands each address-book contact into one row per key in cp.extras. A
     * contact with two keys therefore appears twice under the same name. br.id is one running
     * counter ci across both loops, so ids run 0, 1, 2 in insertion order.
     */
    private void loadContactData()
    {
        searchAdapter = new CreateNewChatAdapter(this, this);
        searchListView = (ListView) findViewById(R.id.smart_list);
        ContactUtils.setFastScrollEnabled(searchListView, true);
        searchListView.setOnItemClickListener(this);
        searchListView.setOnCreateContextMenuListener(this);
        searchListView.setAdapter(searchAdapter);

        this.contactItems.clear();

        HashSet<String> localCache = new HashSet();

        int ci = 0;
        int contactCount = DataService.contacts.size();
        for (int i = 0; i < contactCount; i++) {
            ContactProfile cp = (ContactProfile) DataService.contacts.get(i);
            // The iterator is advanced exactly size() times, once per key.
            Iterator it = cp.extras.keySet().iterator();
            int innerCount = cp.extras.size();
            for (int j = 0; j < innerCount; j++) {
                String target = (String) it.next();
                BuddyRecord br = new BuddyRecord();
                br.displayName = cp.name;
                br.phoneMd5 = target;
                br.id = ci++;
                br.extra = target;
                br.type = 0;
                this.contactItems.add(br);

                // A key also present in the buddy cache takes the cached type. It is remembered in
                // localCache so the second loop does not add that buddy again.
                if (ChatDataStore.buddyCache.containsKey(target)) {
                    BuddyRecord cacheBr = (BuddyRecord) ChatDataStore.buddyCache.get(target);
                    br.type = cacheBr.type;
                    localCache.add(target);
                }
            }
        }

        Collection<BuddyRecord> cacheContacts = (Collection<BuddyRecord>) ChatDataStore.buddyCache.values();
        for (BuddyRecord cacheBr : cacheContacts) {
            BuddyRecord br = new BuddyRecord();
            br.extra = cacheBr.phoneMd5;
            // Cached buddies with no matching address-book key get their own row. The name falls
            // back from rosterName to displayName to an empty string. phoneMd5 is left empty, so
            // these rows are found only by name, while extra still carries the cached key.
            if (!localCache.contains(String.valueOf(cacheBr.phoneMd5))) {
                if (!TextUtils.isEmpty(cacheBr.rosterName)) {
                    br.displayName = cacheBr.rosterName;
                } else if (!TextUtils.isEmpty(cacheBr.displayName)) {
                    br.displayName = cacheBr.displayName;
                } else {
                    br.displayName = "";
                }
                br.phoneMd5 = "";
                br.id = ci++;
                br.type = cacheBr.type;
                this.contactItems.add(br);
            }
        }

        sortByPinyin(contactItems);
        this.contactsAdapter.notifyDataSetChanged();

        // Removing from the LinkedList at i and then decrementing both i and lSize keeps the walk
        // on the next unvisited row. For example, with rows [0, 1, 2] and excluded [1], row 1 is
        // removed and the loop revisits index 1, which is now row 2.
        this.searchResults = new ArrayList();
        int lSize = this.contactItems.size();
        for (int i = 0; i < lSize; i++) {
            BuddyRecord br = this.contactItems.get(i);
            if (this.excludedIds != null && this.excludedIds.contains(br.id)) {
                this.contactItems.remove(i);
                i--;
                lSize--;
            } else {
                // The searchable text falls back from displayName to rosterName to phoneMd5.
                // buildNameItems receives phoneMd5 separately as well.
                String name = !TextUtils.isEmpty(br.displayName) ? br.displayName : !TextUtils
                        .isEmpty(br.rosterName) ? br.rosterName : br.phoneMd5;

                List<NameItem> nameItems = Arrays.asList(QuickFindHelper.buildNameItems(name,
                        br.phoneMd5, 0L));
                int nCnt = nameItems.size();
                for (int k = 0; k < nCnt; k++) {
                    NameItem item = nameItems.get(k);
                    item.id = br.id;
                    // mTag carries the same target string the alphabetical list uses. This lets
                    // onItemClick open the same chat from either list.
                    item.mTag = String.valueOf((String) br.extra);
                    this.searchResults.add(item);
                }
            }
        }
        // Runs after sorting and exclusion, so the section counts describe the final order of
        // contactItems.
        updateSectionIndex(contactItems);
    }

    private void searchByKeyword(String args)
    {
        // String.valueOf turns null into the text "null". The key is then trimmed and upper-cased
        // before matching.
        args = String.valueOf(args).trim().toUpperCase();
        List nameSearchResults = nameSearcher.search(this, args, true,
                this.searchResults);
        searchAdapter.setItems(nameSearchResults);
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Clearing the text fires afterTextChanged with an empty body. At that point the search list
     * is still visible, so resetSearchView runs again, and the second pass is harmless.
     */
    private void resetSearchView()
    {
        searchEditText.getText().clear();
        contactsListView.setVisibility(View.VISIBLE);
        letterListView.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);
    }

    private void showSearchResults(String body)
    {
        contactsListView.setVisibility(View.GONE);
        letterListView.setVisibility(View.GONE);
        searchListView.setVisibility(View.VISIBLE);

        searchByKeyword(body);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    /**
     * An empty body switches back to the alphabetical list only if the search list is showing.
     * Non-empty text switches views on the first character and afterwards just re-runs the search.
     */
    @Override
    public void afterTextChanged(Editable s)
    {
        String body = s.toString();
        Utils.doNothing("CreateNewChat", "afterTextChanged -------------- input:" + body);
        if (TextUtils.isEmpty(body)) {

            if (searchListView.getVisibility() == View.VISIBLE) {
                resetSearchView();

            }
        } else
        {
            if (contactsListView.getVisibility() == View.VISIBLE) {
                showSearchResults(body);
            } else {
                searchByKeyword(body);
            }
        }
    }

    /**
     * Any exception from the comparator is logged instead of rethrown, so loading continues with
     * whatever order the list has.
     */
    public void sortByPinyin(List list)
    {
        try {
            BuddyNameComparator2 buddyNameComparator = new BuddyNameComparator2(
                    this);

            Collections.sort(list, buddyNameComparator);
        }
        catch (Exception e) {
            e.printStackTrace();
            Utils.doNothing("CreateNewChat", "sortNameItemListByPinyin "
                    + e.toString());
        }
    }

    // 27 buckets: 0 for names sorting before 'A', 1..26 for 'A'..'Z'; anything after 'Z' goes to the last one.
    private void updateSectionIndex(List list)
    {

        int listSize = list.size();
        // With an empty list, only totalCount is reset. The arrays from any earlier call are left
        // in place.
        if (listSize > 0) {
            this.indexer.sectionStarts = new int[27];
            this.indexer.sectionCounts = new int[27];
            int count = 0;
            for (int i = 0; i < listSize; i++) {
                BuddyRecord br = (BuddyRecord) list.get(i);
                String name = br.displayName;
                if (TextUtils.isEmpty(name)) {
                    this.indexer.sectionCounts[count]++;
                } else {
                    // Only the first character of the name is converted, and only the first
                    // character of that result decides the bucket.
                    char pinyinFirst = Utils.getPinyin(name.charAt(0))
                            .charAt(0);

                    if (pinyinFirst < 'A') {
                        this.indexer.sectionCounts[count]++;
                    } else if (pinyinFirst > 'Z') {
                        this.indexer.sectionCounts[26]++;
                    } else {
                        this.indexer.sectionCounts[pinyinFirst - 65 + 1]++;

                    }
                }
            }

            this.indexer.sectionStarts[0] = 0;
            int g = 0;
            for (int i = 0, l = this.indexer.sectionCounts.length; i < l; i++) {
                this.indexer.sectionStarts[i] = g;
                g += this.indexer.sectionCounts[i];
            }

            this.indexer.totalCount = g;
        } else {
            this.indexer.totalCount = 0;
        }
    }

    @Override
    public void onSearchStart()
    {
        // Cancels a pending message 1 queued by onScroll, so it cannot fire while the letter bar
        // is in use.
        handler.removeMessages(1);

        this.letterTouching = true;
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSearchQuery(String found)
    {
        overlayView.setText(found);

        // Jumps to the first section whose label equals the touched letter. If no label matches,
        // the list position stays unchanged.
        String[] indexerSections = (String[]) (String[]) contactsAdapter
                .getSections();
        for (int i = 0; i < indexerSections.length; i++) {
            if (found.equals(indexerSections[i])) {
                int position = contactsAdapter.getPositionForSection(i);
                contactsListView.setSelection(position);
                break;
            }
        }

    }

    @Override
    public void onSearchStop()
    {
        // Queues message 2 for 300 ms later and hides the overlay at once.
        handler.sendEmptyMessageDelayed(2, 300L);
        overlayView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id)
    {
        // The click position is read against whichever list is visible. It indexes contactItems
        // for the alphabetical list and searchAdapter.items for the search list.
        if (contactsListView.getVisibility() == View.VISIBLE) {
            BuddyRecord br = this.contactItems.get(position);
            String target = (String) br.extra;
            openChatDetail(target);
        } else {
            if (searchListView.getVisibility() == View.VISIBLE) {
                NameItem nameItem = (NameItem) this.searchAdapter.items
                        .get(position);
                String target = (String) nameItem.mTag;
                openChatDetail(target);
            }
        }

    }

    private void openChatDetail(String target)
    {
        Intent i = new Intent(this, SingleChatDetail.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The target is the row's extra, or mTag for search rows: an address-book key or a cached
        // buddy's key.
        i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", target);
        startActivity(i);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Returning to the alphabetical list clears any leftover search text. The same call also
        // re-applies the visibility of all three views.
        if (contactsListView.getVisibility() == View.VISIBLE) {
            resetSearchView();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Utils.doNothing("CreateNewChat", "onDestroy ------------------------------------------------");
        // The row and search lists are emptied and nulled. nameSearcher is released last.
        this.contactItems.clear();
        this.contactItems = null;

        this.selectedBuddies.clear();
        this.selectedBuddies = null;

        if (this.searchResults != null) {
            this.searchResults.clear();
        }
        this.searchResults = null;

        nameSearcher.release();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem,
            int visibleItemCount, int totalItemCount)
    {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount,
                totalItemCount);
        switch (absListView.getId()) {
        case R.id.contacts_list:
            if (absListView instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) absListView)
                        .configurePinnedHeader(firstVisibleItem);
            }


            // Runs only while the list is actually moving, with scrollState nonzero, and no
            // letter-bar drag is in progress. It shows the first character of the row after the
            // first visible one. For example, firstVisibleItem 4 reads contactItems.get(5).
            if ((scrollState != 0) && !this.letterTouching) {
                int offsetCount = firstVisibleItem + 1;
                if (offsetCount < contactItems.size()) {
                    BuddyRecord offsetRecord = contactItems.get(offsetCount);
                    String name = offsetRecord.displayName;
                    if (!TextUtils.isEmpty(name)) {
                        String nextLetter = name.substring(0, 1);

                        overlayView.setText(nextLetter);
                        overlayView.setVisibility(View.VISIBLE);

                        // Removing before re-sending keeps at most one message 1 pending. The
                        // delay restarts with every scroll step, so it fires 300 ms after the last
                        // one.
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1,
                                300L);
                    }
                }
            }
            break;
        default:
            break;
        }

    }

}
