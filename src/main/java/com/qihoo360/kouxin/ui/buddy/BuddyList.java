/*
 * Shows the user's buddies as an alphabetical, letter-indexed list with a search box that swaps in
 * a pinyin-aware result list while text is entered. A worker HandlerThread owns refreshHandler,
 * which gets message 0 at creation and message 1 whenever the alphabetical list is shown again,
 * while mHandler on the UI thread times the letter overlay. reloadContacts copies
 * ChatDataStore.buddyCache into sortedContactItems, prefers names from ContactsCacheManager, sorts
 * the copies and rebuilds the letter section counts. Receivers and the content observer are
 * registered and unregistered in pairs: three in onCreate/onDestroy and loadFinishReceiver in
 * onResume/onPause. The static methods at the end give code outside the class access to private
 * fields and methods.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.view.LetterListView;
import com.qihoo360.kouxin.addressbook.ui.view.PinnedHeaderListView;
import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.QuickFindHelper;
import unnamed.LetterSectionIndexer;
import unnamed.SearchCallback;
import unnamed.ContactData;
import unnamed.AppEnv;
import unnamed.ChatDataStore;
import unnamed.BuddyRecord;
import unnamed.BuddyColumns;
import unnamed.ConfirmDialog;
import unnamed.ViewFadeHelper;
import unnamed.BuddyListHandler;
import unnamed.BuddyListSearchDismissListener;
import unnamed.BuddyNameComparator;
import unnamed.BuddyListContentObserver;
import unnamed.LoadBuddyFinishReceiver;
import unnamed.BuddyListReloadReceiver;
import unnamed.BuddyListSubscribeClickListener;
import unnamed.BuddyListInviteClickListener;
import unnamed.SearchClearClickListener;
import unnamed.SearchFocusClickListener;
import unnamed.BuddyListContextMenuListener;
import unnamed.BuddyListAdapter2;
import unnamed.BuddyListHandler2;
import unnamed.SmartContactsAdapter4;
import unnamed.BuddyViewHolder2;
import unnamed.PresenceReceiver2;
import unnamed.Utils;
import unnamed.StatusHelper;

public class BuddyList extends ActivityImagePoolBase implements TextWatcher, AdapterView.OnItemClickListener, SearchCallback {

	/**
	 * Main alphabetical list with a footer row and an optional pinned section header. Which of
	 * this and smartListView is visible is the mode that afterTextChanged and onKeyDown test.
	 */
	private ListView listview = null;
	private BuddyListAdapter2 myAdapter = null;
	private ListView smartListView = null;
	public SmartContactsAdapter4 smartContactsAdapter = null;
	
	private EditText mSearchEditText = null;
	private InputMethodManager mInputMethodManager = null;
	
	private TextView overlay;
	private TextView newSubscribeTips;
	private LetterListView letterListView;

	private Button btnClearAll;
	/**
	 * Read by position in buildSearchList and onScroll; an index into this list becomes the id of
	 * each NameItem built from that entry.
	 */
	public List<BuddyRecord> contactItems = Collections.synchronizedList(new ArrayList());

	private LetterSectionIndexer letterIndex = null;
	private StatusHelper statusHelper = null;

	private int longClickBuddyId;
	private String longClickAccountName;
	private String longClickPhoneNumber;
	private LayoutInflater inflater;
	
	private final int modeContacts = 0;
	private final int modeSearch = 1;
	private final int modeSubscribe = 2;

	/**
	 * UI-thread handler: message 1 is re-posted 300 ms after each scroll update and removed when a
	 * letter touch starts, and message 2 is posted 300 ms after the touch ends.
	 */
	private Handler mHandler = new BuddyListHandler(this);
	
	/**
	 * Starts at 10 and is only read or changed through the static get, set and decrement methods
	 * below.
	 */
	private int retry_load_count = 10;
	
	private PresenceReceiver2 presenceReceiver;
	/**
	 * Watches BuddyColumns.CONTENT_URI and its descendants from onCreate until onDestroy.
	 */
	private ContentObserver buddyObserver = new BuddyListContentObserver(this, null);
	/**
	 * Registered only between onResume and onPause.
	 */
	private BroadcastReceiver loadFinishReceiver = new LoadBuddyFinishReceiver(this);
	BroadcastReceiver subscribeReceiver = new BuddyListReloadReceiver(this);
	private View.OnCreateContextMenuListener contextMenuListener = new BuddyListContextMenuListener(this);
	/**
	 * While true, onScroll does not show the first-letter overlay; set in onSearchStart and
	 * changed elsewhere through setTouchingLetter.
	 */
	private boolean isLetterListViewTouching = false;
	/**
	 * Flat list of NameItems for the search results; one buddy can yield several items that all
	 * share its id.
	 */
	private List smartContactList = null;
	private QuickFindHelper contactSearcher = null; 
	
	public List sortedContactItems = Collections.synchronizedList(new ArrayList());
	/**
	 * Bound to workerLooper, so its messages are handled off the UI thread.
	 */
	private BuddyListHandler2 refreshHandler = null;
	private HandlerThread workerThread = null;
	private Looper workerLooper = null;


	/**
	 * Returns to the alphabetical list. Removing message 1 before sending it keeps at most one
	 * refresh request queued, however often the list is reshown.
	 */
	private void showSearchList() {
		this.listview.setVisibility(View.VISIBLE);
		this.smartListView.setVisibility(View.GONE);
		this.letterListView.setVisibility(View.VISIBLE);
		if (this.refreshHandler != null) {
			this.refreshHandler.removeMessages(1);
			this.refreshHandler.sendEmptyMessage(1);
		}
	}

	private void showSearchResults(final String input) {
		this.listview.setVisibility(View.GONE);
		this.letterListView.setVisibility(View.GONE);
		this.smartListView.setVisibility(View.VISIBLE);
		// The result list is made visible before the search runs, so the first character typed
		// already shows results.
		searchContacts(input);
	}

	private void searchContacts(String input) {
		// Trimmed and upper-cased before matching, so " zh " is searched as "ZH". buildSearchList
		// must have run first, because it creates smartContactList and smartContactsAdapter.
		String searchInput = String.valueOf(input).trim().toUpperCase();
		List results = this.contactSearcher.search(this, searchInput, true, this.smartContactList);
		smartContactsAdapter.setContacts(results);
		smartContactsAdapter.notifyDataSetChanged();
		
	}
	
	// Counts buddies per index section (0: new buddies, 1: non-letters, 2-27: A-Z) and computes section starts
	private void buildLetterIndex(List contactList) {
		// With an empty list only totalCount is reset; the arrays from the last non-empty build
		// are kept.
		int len = contactList.size();
		if (len > 0) {
			// New arrays each call, so every count starts at zero.
			letterIndex.sectionStarts = new int[28];
			letterIndex.sectionCounts = new int[28];

			for (int i = 0; i < len; i++) {
				// New buddies go to section 0 whatever their name.
				if (((BuddyRecord) contactList.get(i)).isNewBuddy == 1) {
					letterIndex.sectionCounts[0]++;
					continue;
				}
				String item = ((BuddyRecord) contactList.get(i)).displayName;
				if (!TextUtils.isEmpty(item)) {
					// Classifies by the first character of the pinyin of the name's first
					// character.
					char ch = Utils.getPinyin(item.charAt(0)).charAt(0);
					// Anything below 'A' goes to section 1; anything above 'Z', lowercase letters
					// included, shares section 27 with 'Z'.
					if (ch < 'A')
						letterIndex.sectionCounts[1]++;
					else if (ch > 'Z')
						letterIndex.sectionCounts[27]++;
					else {
						// Letters map to sections 2 to 27: 'A' gives 0+1+1 = 2, 'M' gives 12+2 =
						// 14, 'Z' gives 25+2 = 27.
						letterIndex.sectionCounts[(ch - 'A' + 1 + 1)]++;
					}
				} else {
					letterIndex.sectionCounts[1]++;
				}
			}

			letterIndex.sectionStarts[0] = 0;
			int itemCount = 0;
			// Running sum of counts: counts {2, 1, 3, ...} give starts {0, 2, 3, ...}, and the
			// total ends up equal to the list length.
			for (int j = 0; j < 28; j++) {
				letterIndex.sectionStarts[j] = itemCount;
				itemCount += letterIndex.sectionCounts[j];
			}

			letterIndex.totalCount = itemCount;
		} else {
			letterIndex.totalCount = 0;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		
		String input = s.toString();
		Utils.doNothing("BuddyList", "afterTextChanged -------------- input:" + input);
		
		// Emptying the box leaves result mode only if results are showing, and hides the clear
		// button.
		if (TextUtils.isEmpty(input)){
			if (this.smartListView.getVisibility() == View.VISIBLE){
				showSearchList();
			}
			btnClearAll.setVisibility(View.GONE);
		} else {
			// The first non-empty edit switches views, which also searches; later edits only
			// re-run the search.
			if (this.listview.getVisibility() == View.VISIBLE){
				showSearchResults(input);
			} else {
				searchContacts(input);
			}
			btnClearAll.setVisibility(View.VISIBLE);
		}
	}

	

	/**
	 * Rebuilds the search data from contactItems and installs a new result adapter; the old list
	 * is emptied before a new one replaces it.
	 */
	private void buildSearchList(BuddyList itemClicker) {
		if (this.smartContactList != null)
			this.smartContactList.clear();
		this.smartContactList = new ArrayList();
		
		int contactListSize = this.contactItems.size();
		int id = 0;
		int i=0;
		while ( i < contactListSize ) {
			String name = ((BuddyRecord)contactItems.get(i)).displayName;
			int isXmpp = ((BuddyRecord)contactItems.get(i)).sourceType;
			String phoneNumber = ((BuddyRecord)contactItems.get(i)).phoneMd5;

			if (TextUtils.isEmpty(name)) {
				name = "";
			}

			// Each name is expanded into one or more NameItems for matching; every item gets the
			// buddy's position as id and its phone hash as tag, so a hit leads back to one
			// contactItems entry.
			List pinYinItems = Arrays.asList(QuickFindHelper.buildNameItems(name, "", isXmpp));
			
			for (int j2 = 0; j2 < pinYinItems.size(); j2++) {
				NameItem pinYinNameItem = (NameItem)pinYinItems.get(j2);
				pinYinNameItem.id = id;
				pinYinNameItem.setTag(phoneNumber);
				smartContactList.add(pinYinNameItem);
			}
			id++;
			i++;
		}
		
		// A new adapter is created on every rebuild, and scroll, click and context-menu listeners
		// are bound to itemClicker and this activity.
		smartContactsAdapter = new SmartContactsAdapter4(this, itemClicker);
			
		ContactUtils.setFastScrollEnabled(this.smartListView, true);
		this.smartListView.setOnScrollListener(itemClicker);
		this.smartListView.setOnItemClickListener(itemClicker);
		this.smartListView.setOnCreateContextMenuListener(this.contextMenuListener);
		this.smartListView.setAdapter(smartContactsAdapter);
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.doNothing("BuddyList", "onCreate ------------------------------------------------");


		setContentView(R.layout.buddylist);
		
		// Clears the shared new-buddy flag as soon as the list is created; onResume clears it
		// again.
		MainTabBase.hasNewBuddy = false;

		this.letterIndex = new LetterSectionIndexer(this, 2);

		this.newSubscribeTips = (TextView) findViewById(R.id.new_subscribe_tips);
		refreshNewSubscribeTips();
		this.newSubscribeTips.setOnClickListener(new BuddyListSubscribeClickListener(this));
		
		this.letterListView = (LetterListView) findViewById(R.id.letterlistview);
		this.letterListView.setOnTouchingLetterChangedListener(this);
		
		this.smartListView = (ListView) findViewById(R.id.contacts_smart_list);
		// "input_method" is the name of the input method service.
		this.mInputMethodManager = ((InputMethodManager) getSystemService("input_method"));

		this.listview = ((ListView) findViewById(R.id.buddy_list));
		
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View look_for_buddy = inflater.inflate(R.layout.look_for_buddy, null);
		look_for_buddy.setBackgroundResource(R.drawable.list_item_bg);
		// The footer is added before setAdapter, the order older ListView versions require for
		// footers.
		listview.addFooterView(look_for_buddy);
		((Button) look_for_buddy.findViewById(R.id.btn_add_user)).setVisibility(View.GONE);
		Button addUserForFooter = (Button) look_for_buddy.findViewById(R.id.btn_add_user_for_footer);
		addUserForFooter.setVisibility(View.VISIBLE);
		addUserForFooter.setOnClickListener(new BuddyListInviteClickListener(this));
		
		this.myAdapter = new BuddyListAdapter2(this, this);
		this.listview.setAdapter(this.myAdapter);
		
		this.listview.setOnItemClickListener(this);
		this.listview.setOnScrollListener(this);
		
		// A pinned header is set up only if the layout supplies a PinnedHeaderListView.
		if (listview instanceof PinnedHeaderListView) {

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ((PinnedHeaderListView) listview).setPinnedHeaderView(inflater.inflate(R.layout.list_section, listview, false));
		}

		// The worker thread is started and sent message 0 only after both list views and the main
		// adapter exist.
		this.workerThread = new HandlerThread("BuddyList");
		this.workerThread.start();
		this.workerLooper = this.workerThread.getLooper();
		this.refreshHandler = new BuddyListHandler2(this, this.workerLooper);
		this.refreshHandler.sendEmptyMessage(0);
		
		this.overlay = ((TextView) findViewById(R.id.overlay));

		listview.setOnCreateContextMenuListener(this.contextMenuListener);
		listview.setOnScrollListener(this);

		// 搜索联系人功能
		this.btnClearAll = ((Button) findViewById(R.id.btn_clear_all));
		btnClearAll.setOnClickListener(new SearchClearClickListener(this));
		
		this.contactSearcher = new QuickFindHelper();
		
		mSearchEditText = ((EditText) findViewById(R.id.contact_search_edit));
		mSearchEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		mSearchEditText.addTextChangedListener(this);
		mSearchEditText.setOnClickListener(new SearchFocusClickListener(this));

		// Subscribe and presence receivers plus the buddy observer stay registered for the whole
		// life of the activity and are removed in onDestroy.
		IntentFilter i = new IntentFilter("com.qihoo360.gaoyaguo.newsubscribe");
		registerReceiver(subscribeReceiver, i);

		this.getContentResolver().registerContentObserver(BuddyColumns.CONTENT_URI, true, buddyObserver);
		
		i = new IntentFilter("com.qihoo360.gaoyaguo.presence_changed");
		i.addAction("com.qihoo360.gaoyaguo.message.logout");
		i.addAction("com.qihoo360.gaoyaguo.connectionchange");
		presenceReceiver = new PresenceReceiver2(this);
		registerReceiver(presenceReceiver, i);

	}

	@Override
	public void onDestroy() {
		// Undoes the registrations made in onCreate; quitting the worker looper ends its thread,
		// and messages still queued for refreshHandler are dropped.
		super.onDestroy();
		Utils.doNothing("BuddyList", "onDestroy ------------------------------------------------");
		this.getContentResolver().unregisterContentObserver(this.buddyObserver);
		
		if (this.smartContactList != null)
			this.smartContactList.clear();
		this.smartContactList = null;

		unregisterReceiver(this.subscribeReceiver);
		unregisterReceiver(this.presenceReceiver);
		
		if (this.contactSearcher != null) {
			this.contactSearcher.release();
		}
		
		if (this.workerThread != null) {
			this.workerThread.getLooper().quit();
		}
	}

	/**
	 * Sorts the list in place with BuddyNameComparator; a failure is only logged, and the list
	 * keeps whatever order the sort left it in.
	 */
	public void sortContacts(List contacts) {
		try {
			Collections.sort(contacts, new BuddyNameComparator(this));
		} catch (Exception e) {
			e.printStackTrace();
			Utils.doNothing("BuddyList",
					"sortNameItemListByPinyin " + e.toString());
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Focus is removed and the soft keyboard hidden whenever the activity leaves the screen.
		this.mSearchEditText.setFocusable(false);
		this.mInputMethodManager.hideSoftInputFromWindow(
				this.mSearchEditText.getWindowToken(), 0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only rows carrying a view holder tag open a chat, keyed by the holder's phone number;
		// 268435456 is FLAG_ACTIVITY_NEW_TASK.
		if (view.getTag() != null) {
			BuddyViewHolder2 holder = (BuddyViewHolder2)view.getTag();

			Intent intent = new Intent(this,
					SingleChatDetail.class);
			intent.setFlags(268435456);
			intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", holder.phoneNumber);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key 4 is BACK and visibility 0 is VISIBLE. Clearing the text already fires
		// afterTextChanged, which shows the list; the explicit call then only replaces the queued
		// refresh message. The method returns false in both branches.
		if ((keyCode == 4) && (event.getRepeatCount() == 0)
				&& (this.smartListView.getVisibility() == 0)) {
			this.mSearchEditText.getText().clear();
			showSearchList();
		} else {
			super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Utils.doNothing("BuddyList", "onPause ------------------------------------------------");
		// Visibility 8 is GONE, so a leftover overlay letter is not shown when the activity
		// returns.
		if (this.overlay != null) {
			this.overlay.setVisibility(8);
		}
		// Marks every new buddy as seen, both in the provider and in the in-memory cache, so
		// section 0 is empty on the next rebuild.
		ContentValues values = new ContentValues();
		values.put("is_new_buddy", Integer.valueOf(0));
		getContentResolver().update(BuddyColumns.CONTENT_URI, values, "is_new_buddy=1", null);
		
		int len = ChatDataStore.buddyCache.size();
		Iterator iter = ChatDataStore.buddyCache.values().iterator();
		for (int i = 0; i < len; i++) {
			BuddyRecord buddy = (BuddyRecord)iter.next();
			if (buddy.isNewBuddy == 1) {
				buddy.isNewBuddy = 0;
			}
		}
		
		// Pairs with the registration in onResume.
		unregisterReceiver(this.loadFinishReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Utils.doNothing("BuddyList", "onResume ------------------------------------------------");
		MainTabBase.hasNewBuddy = false;
		
		BgService.client.state = 0;

		refreshNewSubscribeTips();
		

		// Load-finished broadcasts are received only while the activity is in the foreground.
		IntentFilter i = new IntentFilter("com.qihoo360.gaoyaguo.load_buddy_finish");
		registerReceiver(this.loadFinishReceiver, i);
		
		NotificationManager nManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification posted under AppEnv.dialogIdLogout.
		nManager.cancel(AppEnv.dialogIdLogout);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		switch (view.getId()) {
		case R.id.buddy_list:
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configurePinnedHeader(firstVisibleItem);
			}

			// The overlay appears only while scrollState is not 0 and the letter strip is not
			// touched. It shows the first character of the entry after the first visible row, so
			// firstVisibleItem 4 reads contactItems[5].
			if (scrollState != 0 && !this.isLetterListViewTouching) {
				int lastInScreen = firstVisibleItem + 1;
				if (lastInScreen < contactItems.size()) {
					String firstLetter = ((BuddyRecord) this.contactItems
							.get(lastInScreen)).displayName;
					if (!TextUtils.isEmpty(firstLetter)) {
						firstLetter = firstLetter.substring(0, 1);
						this.overlay.setText(firstLetter);
						this.overlay.setVisibility(0);
						// Rescheduling message 1 on every scroll update means only the last
						// update's timer survives.
						mHandler.removeMessages(1);
						mHandler.sendEmptyMessageDelayed(1, 300L);
					}
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Acts on the buddy recorded by the static setLongClick methods: 0 opens BuddyDetail, 1
		// opens a confirmation dialog on the parent activity, 2 opens a chat. The method returns
		// true for every id.
		switch (item.getItemId()) {
		case 0:
				Intent ip = new Intent(this,
						BuddyDetail.class);
				ip.setFlags(268435456);
				ip.putExtra("local_buddy_phone_number", this.longClickPhoneNumber);
				startActivity(ip);
			break;
		case 1:
			Utils
					.doNothing("BuddyList",
							"=================mLongClickBudyyId is " + this.longClickBuddyId);
			Utils
					.doNothing("BuddyList",
							"=================mLongClickAccountName is " + this.longClickAccountName);
			ConfirmDialog dialog = new ConfirmDialog(
					getParent(), 3, this.longClickBuddyId, this.longClickAccountName);
			dialog.show();
			dialog.setOnDismissListener(new BuddyListSearchDismissListener(this));
			break;
		case 2:
			Intent intent = new Intent(this, SingleChatDetail.class);
			intent.setFlags(268435456);
			intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", this.longClickPhoneNumber);
			startActivity(intent);
			break;
		}
		return true;
	}
	
	/**
	 * Shows a count of XMPP contacts in the tips bar, or fades the bar out when there are none;
	 * any exception is only printed.
	 */
	private void refreshNewSubscribeTips() {
		try {
			int count = ChatDataStore.countXmppContacts(getApplicationContext().getContentResolver());
			if (count > 0) {
				String s = String.format(getApplicationContext().getString(R.string.notification_new_subscribe_content),
								count);
				newSubscribeTips.setVisibility(View.VISIBLE);
				newSubscribeTips.setText(s);

				// A zero-length 1.0-to-1.0 alpha animation that fills after replaces any animation
				// on the view and holds it fully opaque.
				Animation q = new AlphaAnimation(1.0F, 1.0F);
				q.setDuration(0);
				q.setFillAfter(true);
				newSubscribeTips.setAnimation(q);
			} else {
				ViewFadeHelper.fadeOut(newSubscribeTips);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Rebuilds sortedContactItems from copies of the cached buddies, so renaming and sorting never
	 * change the cache entries themselves.
	 */
	private void reloadContacts() {
		Utils.doNothing("BuddyList", "=====>>>>>refreshContactList");
		this.sortedContactItems.clear();
		
		BuddyRecord copy = null;
		int len = ChatDataStore.buddyCache.size();
		Iterator iter = ChatDataStore.buddyCache.values().iterator();
		for (int i = 0; i < len; i++) {
			BuddyRecord buddy = (BuddyRecord)iter.next();
			copy = new BuddyRecord();
			copy.id = buddy.id;
			copy.accountName = buddy.accountName;
			copy.displayName = buddy.displayName;
			copy.phoneMd5 = buddy.phoneMd5;
			copy.status = buddy.status;
			copy.isNewBuddy = buddy.isNewBuddy;
			copy.sourceType = buddy.sourceType;
			copy.photoPath = buddy.photoPath;
			copy.rosterName = buddy.rosterName;
			
			// Name choice: a non-blank name from the contacts cache wins. If a cache entry exists
			// but its name is blank, the buddy's own name is kept even when empty. With no entry,
			// an empty buddy name falls back to accountName: no entry plus name "" gives
			// accountName.
			ContactData c = (ContactData) ContactsCacheManager.entriesByKey.get(buddy.phoneMd5);
			if (c != null) {
				String name = (c.displayName == null ? "" : c.displayName);
				if (name != null && name.trim().length() > 0) {
					copy.displayName = name;
				}
			} else if (!TextUtils.isEmpty(buddy.displayName)) {
				copy.displayName = buddy.displayName;
			} else {
				copy.displayName = buddy.accountName;
			}
			
			this.sortedContactItems.add(copy);
		}
		
		// Sections are counted after sorting, from the same list.
		sortContacts(this.sortedContactItems);
		buildLetterIndex(this.sortedContactItems);
	}
	

	/**
	 * Letter-strip touch began: the pending overlay timer is removed and the overlay stays visible
	 * while touching.
	 */
	@Override
	public void onSearchStart() {
		mHandler.removeMessages(1);
		isLetterListViewTouching = true;
		overlay.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onSearchStop() {
		// Message 2 is posted 300 ms after the touch ends, and the overlay is hidden at once.
		mHandler.sendEmptyMessageDelayed(2, 300L);
		this.overlay.setVisibility(8);
	}

	@Override
	public void onSearchQuery(String label) {
		this.overlay.setText(label);
		
		// Jumps to the first row of the adapter section whose label matches; an unmatched label
		// leaves the list where it is.
		String[] sections = (String[]) myAdapter.getSections();
		for (int i = 0; i < sections.length; i++) {
			if (label.equals(sections[i])) {
				int position = myAdapter.getPositionForSection(i);

				listview.setSelection(position);
				break;
			}
		}
	}

	/**
	 * Static accessors for private state. Each setter returns the value it stored, and
	 * decrementRemainingRetries returns the count after decrementing, so 10 becomes 9.
	 */
	public static ListView getBuddyListView(BuddyList owner) {
		return owner.listview;
	}

	public static InputMethodManager getInputMethodManager(BuddyList owner) {
		return owner.mInputMethodManager;
	}

	public static LetterSectionIndexer getLetterIndex(BuddyList owner) {
		return owner.letterIndex;
	}

	public static TextView getOverlayText(BuddyList owner) {
		return owner.overlay;
	}

	public static BuddyListHandler2 getRefreshHandler(BuddyList owner) {
		return owner.refreshHandler;
	}

	public static EditText getSearchEdit(BuddyList owner) {
		return owner.mSearchEditText;
	}

	public static BuddyListAdapter2 getSectionAdapter(BuddyList owner) {
		return owner.myAdapter;
	}

	public static StatusHelper getStatusHelper(BuddyList owner) {
		return owner.statusHelper;
	}

	public static Handler getUiHandler(BuddyList owner) {
		return owner.mHandler;
	}

	public static int setLongClickBuddyId(BuddyList owner, int value) {
		owner.longClickBuddyId = value;
		return value;
	}

	public static String setLongClickPhoneNumber(BuddyList owner, String value) {
		owner.longClickPhoneNumber = value;
		return value;
	}

	public static String setLongClickAccountName(BuddyList owner, String value) {
		owner.longClickAccountName = value;
		return value;
	}

	public static boolean setTouchingLetter(BuddyList owner, boolean value) {
		owner.isLetterListViewTouching = value;
		return value;
	}

	public static int getRemainingRetries(BuddyList owner) {
		return owner.retry_load_count;
	}

	public static int setRemainingRetries(BuddyList owner, int value) {
		owner.retry_load_count = value;
		return value;
	}

	public static int decrementRemainingRetries(BuddyList owner) {
		return --owner.retry_load_count;
	}

	public static void buildSearchList(BuddyList owner, BuddyList itemClicker) {
		owner.buildSearchList(itemClicker);
	}

	public static void refreshNewSubscribeTips(BuddyList owner) {
		owner.refreshNewSubscribeTips();
	}

	public static void reloadContacts(BuddyList owner) {
		owner.reloadContacts();
	}
}
