/*
 * Drives a phone dialer screen that combines a digit field, an on-screen keypad, a call-log list
 * and a list of contacts matching the typed digits. Keypad buttons and hardware keys become key
 * events on the digit field. Once onPostCreate registers the activity as its text watcher, each
 * edit runs afterTextChanged, which shows the call log for empty input and otherwise either the
 * match list or a fallback action panel. Call-log rows load asynchronously through a query handler
 * and reload on resume when the shared SyncFlags are set. Item clicks and context menus read the
 * adapter cursor (column 1 number, column 5 name) or a match row's ContactData tag to build call,
 * message, contact and detail intents.
 */
package com.qihoo360.kouxin.addressbook.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog.Calls;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DialerKeyListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import android.telecom.TelecomManager;
import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.service.DataService;
import com.qihoo360.kouxin.ui.mainscreen.MainTabBase;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.LinkedList;

import unnamed.CallsLogAdapter;
import unnamed.CallsLogQueryHandler;
import unnamed.ContactData;
import unnamed.ContactUtils;
import unnamed.ContactsCacheManager;
import unnamed.DialerOptionsListener;
import unnamed.DialerPadHandler;
import unnamed.DialerRefreshReceiver;
import unnamed.DialerTouchListener;
import unnamed.InsertOrEditClickListener;
import unnamed.NewContactClickListener2;
import unnamed.SingleChatClickListener;
import unnamed.SmartContactsAdapter2;
import unnamed.StatReporter;
import unnamed.SyncFlags;
import unnamed.Utils;

// 拨号盘和通话记录Activity UI
public class DialerPad extends Activity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener, View.OnLongClickListener,
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

	/**
	 * Set by handleIntent from the "add_call_mode" extra and reset to false on each handled
	 * intent; onKeyUp reads it when the call key is released.
	 */
	private boolean addCallMode;

	// 通话记录List
	private ListView callLogList = null;

	// 联想列表
	private ListView smartList = null;

	/**
	 * Panel with new-contact, add-to-contact and send-message actions, shown in place of the match
	 * list when the search finds nothing.
	 */
	private View actionLayout = null;

	/**
	 * Every input path writes here. onCreate gives it the dialer key listener and input type
	 * TYPE_NULL, so characters arrive only as key events from sendKeyPress or hardware keys.
	 */
	private EditText digitsInput = null;
	/**
	 * Enabled only while the digit field holds at least one character; see updateDialButton.
	 */
	private View deleteButton = null;

	// 拨号盘
	private View dialpad = null;
	/**
	 * topTitleBar and sectionTop are looked up in onCreate. dialerTab and tabIcon are assigned
	 * only when the activity runs inside a MainTabBase parent.
	 */
	private View topTitleBar = null;
	private View sectionTop = null;
	private View dialerTab = null;
	private ImageView tabIcon = null;

	// 联想特征
	private ContactsCacheManager contactSearcher = null;
	// 适配器
	public SmartContactsAdapter2 smartAdapter = null;
	/**
	 * Public and set to null in onDestroy, so code reaching it through the activity must allow for
	 * null after destruction.
	 */
	public CallsLogAdapter callLogAdapter = null;

	/**
	 * Loaded in onCreate; used as the context-menu header for numbers that
	 * Utils.isInvalidPhoneNumber rejects.
	 */
	private String privateNumLabel;

	/**
	 * Runs the call-log query with token 1 and the missed-call update with token 2. It is created
	 * in initCallLogList, so that must run before refreshCallLogData or clearMissedCalls.
	 */
	private CallsLogQueryHandler callLogQueryHandler = null;

	/**
	 * Registered in onCreate for three broadcast actions and unregistered in onDestroy.
	 */
	private DialerRefreshReceiver refreshReceiver = null;

	/**
	 * Built around this activity; onResume sends it empty message 0 on every resume.
	 */
	Handler handler = new DialerPadHandler(this);

	/**
	 * Gives code outside the class read access to the private digit field; the other static
	 * helpers below follow the same pattern for private methods.
	 */
	public static EditText getDigitsInput(DialerPad dialerPad) {
		return dialerPad.digitsInput;
	}

	/**
	 * Moves the cursor to the end first, so a simulated key appends instead of inserting wherever
	 * the cursor was: "13" plus a press of 5 gives "135". The key event passes through the dialer
	 * key listener, which edits the text and so triggers the formatter and afterTextChanged.
	 */
	private void sendKeyPress(int keyCode) {
		clearPendingState();

		// Update input so user can see what was pressed.
		Editable editable = digitsInput.getEditableText();
		if (editable != null) {
			Selection.setSelection(editable, editable.length());
		}

		// Simulate a key press on the digits field.
		KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
		digitsInput.onKeyDown(keyCode, key);
	}

	private synchronized void clearPendingState() {
	}

	/**
	 * onClick passes 0-9 for the digit keys, 10 for star and 11 for pound; the body does nothing
	 * with them.
	 */
	private void handleDigit(int digit) {
	}

	public static void updateSmartList(DialerPad dialerPad) {
		dialerPad.updateSearchResults();
	}

	/**
	 * In a tab host the launching intent belongs to the parent activity, so that one is read
	 * instead of this activity's own.
	 */
	private boolean handleIntent() {
		Intent intent;
		if (isChild()) {
			intent = getParent().getIntent();
		} else {
			intent = getIntent();
		}

		addCallMode = false;
		String action = intent.getAction();
		// Only dial, view and the custom dial action fill the field. A tel URI supplies its
		// scheme-specific part, so "tel:12345" gives "12345". Person or phone item URIs are
		// queried for a "number" column and the first row is used. Any other data leaves the field
		// unchanged.
		if (Intent.ACTION_DIAL.equals(action)
				|| Intent.ACTION_VIEW.equals(action)
				|| "com.qihoo.ecooker.action.DIAL".equals(action)) {
			addCallMode = intent.getBooleanExtra("add_call_mode", false);
			Uri uri = intent.getData();
			if (uri != null) {
				if ("tel".equals(uri.getScheme())) {
					setNumber(uri.getSchemeSpecificPart());
				} else {
					String type = intent.getType();
					if ("vnd.android.cursor.item/person".equals(type)
							|| "vnd.android.cursor.item/phone".equals(type)) {
						Cursor cursor = getContentResolver().query(
								intent.getData(),
								new String[] { "number" }, null, null,
								null);
						if (cursor != null) {
							if (cursor.moveToFirst()) {
								setNumber(cursor.getString(0));
							}
							cursor.close();
						}
					}
				}
			}
		}
		// ACTION_VIEW fills the number without opening the keypad; dial, call-button and the
		// custom dial action open it.
		boolean sendEmptyFlash = Intent.ACTION_DIAL.equals(action)
				|| Intent.ACTION_CALL_BUTTON.equals(action)
				|| "com.qihoo.ecooker.action.DIAL".equals(action);
		if (sendEmptyFlash) {
			showDialpad();
		}
		// Always false, so onCreate takes the restore branch whenever a saved bundle exists.
		return false;
	}

	/**
	 * Only zero's long press has its own action: onLongClick turns it into a plus sign.
	 */
	private void bindDialpadButtons() {
		View one = findViewById(R.id.one);
		one.setOnClickListener(this);
		one.setOnLongClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
		findViewById(R.id.four).setOnClickListener(this);
		findViewById(R.id.five).setOnClickListener(this);
		findViewById(R.id.six).setOnClickListener(this);
		findViewById(R.id.seven).setOnClickListener(this);
		findViewById(R.id.eight).setOnClickListener(this);
		findViewById(R.id.nine).setOnClickListener(this);
		findViewById(R.id.star).setOnClickListener(this);
		findViewById(R.id.btn_switch_dialpad).setOnClickListener(this);

		View zero = findViewById(R.id.zero);
		zero.setOnClickListener(this);
		zero.setOnLongClickListener(this);
		findViewById(R.id.pound).setOnClickListener(this);
		findViewById(R.id.btn_dial).setOnClickListener(this);
	}

	public static void refreshCallLog(DialerPad dialerPad) {
		dialerPad.refreshCallLogData();
	}

	/**
	 * Hides both search views; used when the field empties, on back and on a long press of delete.
	 */
	private void showCallLog() {
		callLogList.setVisibility(View.VISIBLE);
		smartList.setVisibility(View.GONE);
		actionLayout.setVisibility(View.GONE);
	}

	public static void toggleDialpadFor(DialerPad dialerPad) {
		dialerPad.toggleDialpad();
	}

	/**
	 * updateSearchResults then decides whether the match list or the action panel becomes visible.
	 */
	private void showSmartList() {
		callLogList.setVisibility(View.GONE);
		updateSearchResults();
	}

	/**
	 * The activity is the item-click, scroll and context-menu listener for this list, so
	 * onItemClick and the menu methods distinguish the two lists by identity or visibility.
	 */
	private void initCallLogList(DialerPad dailerPad) {
		callLogList = (ListView) findViewById(R.id.callslog_list);
		callLogList.setOnItemClickListener(dailerPad);
		callLogList.setOnScrollListener(dailerPad);
		callLogList.setOnCreateContextMenuListener(dailerPad);
		ContactUtils.setFastScrollEnabled(callLogList, true);
		callLogAdapter = new CallsLogAdapter(dailerPad);
		callLogList.setAdapter(callLogAdapter);
		callLogQueryHandler = new CallsLogQueryHandler(callLogList.getContext(), callLogList);
	}

	/**
	 * The selection becomes "type=3 AND new=1" (Calls.MISSED_TYPE is 3), and setting new to 0
	 * marks those calls as seen. Token 2 keeps refreshCallLogData's cancelOperation(1) from
	 * cancelling this update. Any exception from cancelling the system notification is printed and
	 * otherwise ignored.
	 */
	private void clearMissedCalls() {
		StringBuilder where = new StringBuilder();
		where.append(Calls.TYPE);
		where.append("=");
		where.append(Calls.MISSED_TYPE);
		where.append(" AND new=1");
		ContentValues values = new ContentValues(1);
		values.put("new", "0");
		callLogQueryHandler.startUpdate(2, this, Calls.CONTENT_URI, values,
				where.toString(), null);
		TelecomManager telephony = (TelecomManager) getSystemService(Context.TELECOM_SERVICE);
		try {
			telephony.cancelMissedCallsNotification();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reuses the searcher held in DataService.contactStore when one exists; otherwise it builds a
	 * new ContactsCacheManager for this activity. Both elapsed times are only passed to
	 * Utils.doNothing as messages.
	 */
	private void initSmartContacts(DialerPad dialerPad) {
		long costA = System.currentTimeMillis();
		if (DataService.contactStore == null) {
			contactSearcher = new ContactsCacheManager(dialerPad);
		} else {
			contactSearcher = null;
			contactSearcher = DataService.contactStore;
		}
		Utils.doNothing("DialerPad", "initSmartContacts ---------------------- costA "
				+ (System.currentTimeMillis() - costA));
		long costB = System.currentTimeMillis();
		smartAdapter = new SmartContactsAdapter2(dialerPad, contactSearcher);
		smartList = (ListView) findViewById(R.id.smart_list);
		smartList.setOnItemClickListener(dialerPad);
		smartList.setOnScrollListener(dialerPad);
		smartList.setOnCreateContextMenuListener(dialerPad);
		ContactUtils.setFastScrollEnabled(smartList, true);
		smartList.setAdapter(smartAdapter);
		
		Utils.doNothing("DialerPad", "initSmartContacts ---------------------- costB "
				+ (System.currentTimeMillis() - costB));
	}

	/**
	 * Cancels any pending token-1 query first, so only the most recent request delivers rows.
	 * Calls.DEFAULT_SORT_ORDER puts the newest calls first.
	 */
	private void refreshCallLogData() {
		if (callLogAdapter != null) {
			callLogAdapter.setEmptyHidden(true);
		}
		if (callLogQueryHandler != null) {
			callLogQueryHandler.cancelOperation(1);
			// The selection closes the WHERE clause early to group rows by number.
			callLogQueryHandler.startQuery(1, this,
					Calls.CONTENT_URI,
					ContactUtils.getCallLogProjection(), "1=1) group by (number", null,
					Calls.DEFAULT_SORT_ORDER);
		}
	}

	/**
	 * Any state other than VISIBLE, including INVISIBLE, counts as hidden and opens the keypad.
	 */
	private void toggleDialpad() {
		if (dialpad.getVisibility() != View.VISIBLE) {
			showDialpad();
		} else {
			hideDialpad();
		}
	}

	/**
	 * The keypad view and the tab icon are always changed together, so the icon shows the action a
	 * tab press would take.
	 */
	private void showDialpad() {
		dialpad.setVisibility(View.VISIBLE);
		tabIcon.setImageResource(R.drawable.tab_dialer_close);
	}

	private void hideDialpad() {
		dialpad.setVisibility(View.GONE);
		tabIcon.setImageResource(R.drawable.tab_dialer_open);
	}

	// 拨打号码
	private void dialDigits() {
		String number = digitsInput.getText().toString();
		if (!TextUtils.isEmpty(number)) {
			StatReporter.increaseStatCounter(30002); // 30002: dial out stat

			Utils.dialPhone(this, number);

			digitsInput.getText().clear();
		}
	}

	/**
	 * Controls the delete button, not a dial button: "" disables it and "1" enables it.
	 */
	private void updateDialButton() {
		boolean enable = digitsInput.length() != 0 ? true : false;
		deleteButton.setEnabled(enable);
	}

	/**
	 * A formatted entry such as "(555) 123-4567" is searched as "5551234567". Matches are shown
	 * scrolled to the top. On a null or empty result the action listeners are rebuilt on each call
	 * with the current unstripped text, so they always act on the latest input.
	 */
	private void updateSearchResults() {
		final String text = digitsInput.getText().toString();
		// The formatter's separators are not part of the number that is searched for.
		LinkedList<ContactData> result = contactSearcher.search(PhoneNumberUtils.stripSeparators(text), false);
		if (result != null && result.size() > 0) {
			// 显示联系人列表
			smartList.setVisibility(View.VISIBLE);
			actionLayout.setVisibility(View.GONE);
			smartAdapter.setItems(result);
			smartAdapter.notifyDataSetChanged();
			smartList.setSelection(0);
		} else {
			// 显示操作列表
			smartList.setVisibility(View.GONE);
			actionLayout.setVisibility(View.VISIBLE);

			LinearLayout newContact = (LinearLayout) findViewById(R.id.ll_action_newcontact);
			LinearLayout addToContact = (LinearLayout) findViewById(R.id.ll_action_addtocontact);
			LinearLayout sendSms = (LinearLayout) findViewById(R.id.ll_action_sendsms);

			newContact.setOnClickListener(new NewContactClickListener2(this,
					text));
			addToContact.setOnClickListener(new InsertOrEditClickListener(this,
					text));
			sendSms.setOnClickListener(new SingleChatClickListener(this, text));
		}
	}

	/**
	 * Added in onCreate, before onPostCreate registers the activity, so the formatter comes
	 * earlier in the field's watcher list.
	 */
	protected void addNumberFormatter() {
		digitsInput.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
	}

	/**
	 * extractNetworkPortion keeps only dialable characters up to the first pause or wait, so
	 * "555-1234,99" becomes "5551234" before formatting; an empty result leaves the field alone.
	 * afterTextChanged is called directly because during onCreate the activity is not yet a
	 * watcher of the field.
	 */
	protected void setNumber(String number) {
		String formattedNumber = PhoneNumberUtils
				.formatNumber(PhoneNumberUtils.extractNetworkPortion(number));
		if (!TextUtils.isEmpty(formattedNumber)) {
			Editable digits = digitsInput.getText();
			digits.replace(0, digits.length(), formattedNumber);
			afterTextChanged(digits);
		}
	}

	/**
	 * Runs on every edit, including the formatter's own rewrites, and counts each run under stat
	 * 30001. The field itself is hidden while empty, so it only appears once it has content.
	 */
	@Override
	public void afterTextChanged(Editable input) {
		Utils.doNothing("DialerPad", "------------- afterTextChanged input:" + input);

		StatReporter.increaseStatCounter(30001);

		updateDialButton();

		if (input.length() != 0) {
			showSmartList();
			digitsInput.setVisibility(View.VISIBLE);
		} else {
			showCallLog();
			digitsInput.setVisibility(View.GONE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	/**
	 * Each keypad button maps to its key code and goes through sendKeyPress, so button input takes
	 * the same path as hardware keys.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.one: {
			handleDigit(1);
			sendKeyPress(KeyEvent.KEYCODE_1);
			break;
		}
		case R.id.two: {
			handleDigit(2);
			sendKeyPress(KeyEvent.KEYCODE_2);
			break;
		}
		case R.id.three: {
			handleDigit(3);
			sendKeyPress(KeyEvent.KEYCODE_3);
			break;
		}
		case R.id.four: {
			handleDigit(4);
			sendKeyPress(KeyEvent.KEYCODE_4);
			break;
		}
		case R.id.five: {
			handleDigit(5);
			sendKeyPress(KeyEvent.KEYCODE_5);
			break;
		}
		case R.id.six: {
			handleDigit(6);
			sendKeyPress(KeyEvent.KEYCODE_6);
			break;
		}
		case R.id.seven: {
			handleDigit(7);
			sendKeyPress(KeyEvent.KEYCODE_7);
			break;
		}
		case R.id.eight: {
			handleDigit(8);
			sendKeyPress(KeyEvent.KEYCODE_8);
			break;
		}
		case R.id.nine: {
			handleDigit(9);
			sendKeyPress(KeyEvent.KEYCODE_9);
			break;
		}
		case R.id.star: {
			handleDigit(10);
			sendKeyPress(KeyEvent.KEYCODE_STAR);
			break;
		}
		case R.id.zero: {
			handleDigit(0);
			sendKeyPress(KeyEvent.KEYCODE_0);
			break;
		}
		case R.id.pound: {
			handleDigit(11);
			sendKeyPress(KeyEvent.KEYCODE_POUND);
			break;
		}
		// Requires a non-empty field; otherwise it shows a toast and stops. The number is passed
		// to SingleChatDetail under the phone-number extra.
		case R.id.btn_switch_dialpad: {
			String number = digitsInput.getText().toString();
			if (TextUtils.isEmpty(number)) {
				Toast.makeText(this, "请输入号码", Toast.LENGTH_SHORT).show();
				return;
			}

			Intent intent = new Intent(this, SingleChatDetail.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number);
			startActivity(intent);
		}
			break;

		case R.id.btn_dial: {
			// start to dial the digits
			clearPendingState();

			dialDigits();
		}
			break;
		// Tapping the digit field itself opens or closes the keypad.
		case R.id.digits: {
			toggleDialpad();
			break;
		}
		// KEYCODE_DEL removes the character before the cursor, and sendKeyPress has just moved the
		// cursor to the end.
		case R.id.deleteButton: {
			sendKeyPress(KeyEvent.KEYCODE_DEL);
			break;
		}
		default: {
			break;
		}
		}
	}

	/**
	 * Only items without an attached intent need code here. Which list is visible decides how the
	 * id is read, and the match list has no handled ids.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo;
		try {
			menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			Log.e("DialerPad", "bad menuInfoIn", e);
			return false;
		}

		if (callLogList.getVisibility() == View.VISIBLE) {
			switch (item.getItemId()) {
			case 9: {
				Cursor cursor = callLogAdapter.getCursor();
				if (cursor != null) {
					// Columns 1 and 5 are the number and the cached name in the call-log
					// projection; the same layout is read in onItemClick and onCreateContextMenu.
					cursor.moveToPosition(menuInfo.position);
					String number = cursor.getString(1);
					String name = cursor.getString(5);
					if (TextUtils.isEmpty(name)) {
						name = "";
					}
					if (!TextUtils.isEmpty(number)) {
						Intent intent = new Intent(this, CallsLogDetail.class);
						intent.putExtra("key_number", number);
						intent.putExtra("key_name", name);
						startActivity(intent);
					}
				}
				return true;
			}
			// Deletes every call-log row with this number, matching the number grouping of the
			// list query, then reloads the list.
			case 4: {
				Cursor cursor = callLogAdapter.getCursor();
				if (cursor != null) {
					cursor.moveToPosition(menuInfo.position);
					String number = cursor.getString(1);
					getContentResolver().delete(Calls.CONTENT_URI,
							Calls.NUMBER + "=?", new String[] { number });
					refreshCallLogData();
				}
				return true;
			}
			default:
				break;
			}
		} else if (smartList.getVisibility() == View.VISIBLE) {
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Order matters here. dialpad and tabIcon must be looked up before handleIntent, which may
	 * call showDialpad. The saved state is restored by calling super.onRestoreInstanceState
	 * directly, because the override below is empty, so restoration follows the intent handling.
	 * The final showDialpad opens the keypad on every creation whatever the intent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainTabBase.dialerPending = false;
		setContentView(R.layout.dialer_pad);
		if (isChild()) {
			MainTabBase parent = (MainTabBase) getParent();
			dialerTab = parent.findViewById(R.id.main_tab_item_dialer);
			tabIcon = (ImageView) dialerTab
					.findViewById(R.id.iv_tab_item_icon);
			dialerTab.setOnTouchListener(new DialerTouchListener(this, parent));
		}
        sectionTop = findViewById(R.id.dialer_pad_section_top);
        topTitleBar = findViewById(R.id.dialer_pad_toptitlebar);
		actionLayout = findViewById(R.id.layout_action);

		digitsInput = (EditText) findViewById(R.id.digits);
		digitsInput.setKeyListener(DialerKeyListener.getInstance());
		digitsInput.setOnLongClickListener(this);
		digitsInput.setOnClickListener(this);
		digitsInput.setOnKeyListener(this);
		digitsInput.requestFocus();

		actionLayout = findViewById(R.id.layout_action);
		initCallLogList(this);
		initSmartContacts(this);

		IntentFilter filter = new IntentFilter("com.qihoo360.messager.action.refreshbra");
		filter.addAction("com.qihoo360.messager.action.initcontact");
		filter.addAction("com.qihoo360.messager.action.refreshcontact");
		refreshReceiver = new DialerRefreshReceiver(this);
		registerReceiver(refreshReceiver, filter);

		addNumberFormatter();

		// Keypad buttons are bound only when the inflated layout contains them.
		if (findViewById(R.id.one) != null) {
			bindDialpadButtons();
		}
		
		View deleteButton = findViewById(R.id.deleteButton);
		deleteButton.setOnClickListener(this);
		deleteButton.setOnLongClickListener(this);
		this.deleteButton = deleteButton;

		dialpad = findViewById(R.id.dialpad);
		// TYPE_NULL keeps the system soft keyboard from editing the field; onWindowFocusChanged
		// also hides it.
		digitsInput.setInputType(android.text.InputType.TYPE_NULL);
		boolean startDialActivity = handleIntent();

		// Let's restore the state of the dialer from the saved instance.
		if (!startDialActivity && savedInstanceState != null) {
			super.onRestoreInstanceState(savedInstanceState);
		}

		privateNumLabel = getString(R.string.private_num);

		// The adapter's cached contact info is cleared before the first query so rows are looked
		// up again.
		if (callLogAdapter != null) {
			callLogAdapter.clearCache();
		}
		refreshCallLogData();

		showDialpad();
	}

	/**
	 * Menu ids used: 3 call, 2 message, 8 new contact, 1 add to contact, 10 edit, 4 remove from
	 * log, 0 view. Call-log numbers "-1", "-2" and "-3" are shown as unknown, private and payphone
	 * and get no tel URI, so their menu offers only removal.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfoIn) {

		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
		} catch (ClassCastException e) {
			Log.e("DialerPad", "bad menuInfoIn", e);
			return;
		}
		Intent intent = new Intent(this, SingleChatDetail.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (callLogList.getVisibility() == View.VISIBLE) {
			Cursor cursor = (Cursor) callLogAdapter.getItem(info.position);
			if (cursor != null) {
				String number = cursor.getString(1);
				if (Utils.isInvalidPhoneNumber(number)) {
					menu.setHeaderTitle(privateNumLabel);
				} else {
					Uri uri;
					String displayNumber;
					if (number.equals("-1")) {
						displayNumber = getString(R.string.unknown);
						uri = null;
					} else if (number.equals("-2")) {
						displayNumber = getString(R.string.private_num);
						uri = null;
					} else if (number.equals("-3")) {
						displayNumber = getString(R.string.payphone);
						uri = null;
					} else {
						displayNumber = number;
						uri = Uri.fromParts("tel", number, null);
					}

					boolean contactInfoIsReady = false;
					String displayName = null;
					// The cache is keyed by the display string; a missing entry or the shared
					// ContactData.instance entry both leave contactInfoIsReady false, so the
					// header falls back to the number.
					ContactData info2 = callLogAdapter.getCachedInfo(displayNumber);
					if (info2 != null) {
						if (info2 != ContactData.instance) {
							contactInfoIsReady = true;
						}
					}

					if (contactInfoIsReady) {
						displayName = info2.displayName;
						menu.setHeaderTitle(displayName);
					} else {
						menu.setHeaderTitle(displayNumber);
					}

					if (uri != null) {
						Intent newIntent = new Intent(Intent.ACTION_CALL, uri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						menu.add(
								0,
								3,
								0,
								getString(R.string.recentCalls_callNumber,
										number)).setIntent(newIntent);

						// 发短信
						intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number);
						menu.add(0, 2, 0,
								R.string.menu_sendTextMessage).setIntent(intent);

						// 增加好友
						if (!ContactUtils.isNumberInContacts(this, number)) {
							Intent addContactIntent = new Intent(this,
									NewContactActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							addContactIntent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number);
							menu.add(0, 8, 0,
									R.string.menu_new_contact)
									.setIntent(addContactIntent);

							Intent insertNumberIntent;
								insertNumberIntent = new Intent(
										Intent.ACTION_INSERT_OR_EDIT).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								insertNumberIntent.putExtra("phone", number);
								insertNumberIntent.setType(ContactUtils
										.getContactMimeType());

							menu.add(0, 1,
									0, R.string.add2Contact).setIntent(
									insertNumberIntent);
						} else if (contactInfoIsReady) {
							Intent insertNumberIntent = ContactUtils.getEditContactIntent(info2.personId);
							menu.add(0, 10, 0,
									R.string.menu_editContact).setIntent(
									insertNumberIntent);
						}
					}
				}
				// 删除通话记录
				menu.add(0, 4, 0,
						R.string.recentCalls_removeFromRecentList);
			}
		} else if (smartList.getVisibility() == View.VISIBLE) {
			// Match rows carry their ContactData as the view tag; the label field holds the
			// number.
			Object targetView = info.targetView.getTag();
			if (targetView != null && targetView instanceof ContactData) {
				ContactData data = (ContactData) targetView;
				String number = data.label;
				String displayName = data.displayName;
				
				if (TextUtils.isEmpty(displayName)) {
					displayName = "";
				}
				menu.setHeaderTitle(displayName);

				if (!TextUtils.isEmpty(number)) {
					Intent newIntent = new Intent(Intent.ACTION_CALL, Uri
							.fromParts("tel", number, null)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					menu.add(
							0,
							3,
							0,
							getString(R.string.recentCalls_callNumber, number))
							.setIntent(newIntent);

					// 发短信
					intent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number);
					menu.add(0, 2, 0,
							R.string.menu_sendTextMessage).setIntent(intent);
				}

				// View and edit are added even when the label is empty, because they need only the
				// person id.
				long personId = data.personId;

				Intent viewIntent = new Intent().setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				viewIntent.setClass(this, ContactDetail.class);
				viewIntent.putExtra("contact_id", personId);
				menu.add(0, 0, 0,
						R.string.menu_viewContact).setIntent(viewIntent);

				Intent editIntent = ContactUtils.getEditContactIntent(personId);
				menu.add(0, 10, 0,
						R.string.menu_editContact).setIntent(editIntent);
			}
		}
	}

	/**
	 * Shown by a long press on a non-empty digit field; the choices come from the
	 * input_number_action array and are handled by DialerOptionsListener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case R.id.dialog_digit_input_action_menu: {
			String[] actions = getResources().getStringArray(
					R.array.input_number_action);

			Dialog dialog = new AlertDialog.Builder(this).setItems(actions,
					new DialerOptionsListener(this)).create();
			return dialog;
		}
		default:
			break;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Stops the adapter thread, closes the cursor if it is still open and unregisters the receiver
	 * before the adapters are dropped.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		callLogAdapter.stopThread();
		Cursor cur = callLogAdapter.getCursor();
		if (cur != null && !cur.isClosed()) {
			cur.close();
		}

		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}

		callLogAdapter = null;
		smartAdapter = null;
	}

	/**
	 * Both lists open CallsLogDetail with a number and name. Match rows without a label, and
	 * call-log rows with an empty number, do nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		if (callLogList.equals(parent)) {
			Cursor cursor = callLogAdapter.getCursor();
			if (cursor != null) {
				cursor.moveToPosition(position);
				String number = cursor.getString(1);
				String name = cursor.getString(5);
				if (TextUtils.isEmpty(name)) {
					name = "";
				}
				if (!TextUtils.isEmpty(number)) {
					Intent intent = new Intent(this, CallsLogDetail.class);
					intent.putExtra("key_number", number);
					intent.putExtra("key_name", name);
					startActivity(intent);
				}
			}
		} else if (smartList.equals(parent)) {

			if (smartList.getVisibility() == View.VISIBLE) {
				if (view.getTag() != null) {
					ContactData data = (ContactData) view.getTag();
					String number = data.label;
					String name = data.displayName;
					
			
					if (!TextUtils.isEmpty(number)) {
						if (TextUtils.isEmpty(name)) {
							name = "";
						}
						Intent intent = new Intent(this, CallsLogDetail.class);
						intent.putExtra("key_number", number);
						intent.putExtra("key_name", name);
						startActivity(intent);
					}
				}
			}
		}
	}

	/**
	 * Enter dials and consumes the key. Any other key moves the cursor to the end, and false is
	 * returned so the field still applies the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (v.getId()) {
		case R.id.digits: {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER: {
					dialDigits();
					return true;
				}
				default: {
					Editable editable = digitsInput.getEditableText();
					if (editable != null) {
						Selection.setSelection(editable, editable.length());
					}
					break;
				}
				}
			}
		}
		default: {
			break;
		}
		}
		return false;
	}

	/**
	 * Back with repeat count 0 first clears an active search, then hides an open keypad. Any other
	 * key, or back with neither showing, returns false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (event.getRepeatCount() == 0) {
				if ((smartList.getVisibility() == View.VISIBLE)
						|| (this.actionLayout.getVisibility() == View.VISIBLE)) {
					digitsInput.getText().clear();
					showCallLog();
					return true;
				} else if (this.dialpad.getVisibility() == View.VISIBLE) {
					hideDialpad();
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Keys released while the field is unfocused are replayed into it, so hardware digits still
	 * reach the number.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL: {
			if (addCallMode && TextUtils.isEmpty(digitsInput.getText().toString()))
				finish();
			dialDigits();
			return true;
		}
		default: {
			if (!digitsInput.hasFocus()) {
				sendKeyPress(keyCode);
			}
			return super.onKeyUp(keyCode, event);
		}
		}
	}

	/**
	 * A long press returning true suppresses the click, so a long press on zero yields "+" and not
	 * "0", and a long press on delete clears the whole entry at once.
	 */
	@Override
	public boolean onLongClick(View view) {
		switch (view.getId()) {
		case R.id.digits: {
			if (!TextUtils.isEmpty(digitsInput.getText().toString())) {
				showDialog(R.id.dialog_digit_input_action_menu);
			}
			return true;
		}
		case R.id.deleteButton: {
			digitsInput.getText().clear();
			deleteButton.setPressed(false);
			showCallLog();
			return true;
		}
		case R.id.zero: {
			sendKeyPress(KeyEvent.KEYCODE_PLUS);
			return true;
		}
		default: {
			break;
		}
		}
		return false;
	}

	/**
	 * Replacing the stored intent lets handleIntent read the new one when the activity is not a
	 * tab child.
	 */
	@Override
	protected void onNewIntent(Intent newIntent) {
		setIntent(newIntent);
		handleIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		callLogAdapter.stopThread();
	}

	/**
	 * Registered here, after onCreate, so edits made during onCreate, such as restored state, do
	 * not reach afterTextChanged; setNumber calls it directly for that reason.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		digitsInput.addTextChangedListener(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Intentionally empty; onCreate restores the saved state itself.
	}

	/**
	 * Either dirty flag clears both and causes a single cache clear and reload. Missed calls are
	 * marked seen on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MainTabBase.dialerPending = false;
		if (SyncFlags.callLogDirty || SyncFlags.contactsDirty) {
			SyncFlags.callLogDirty = false;
			SyncFlags.contactsDirty = false;
			if (callLogAdapter != null) {
				callLogAdapter.clearCache();
			}
			refreshCallLogData();
		}
		clearMissedCalls();

		callLogAdapter.preDrawListener = null;
		updateDialButton();

		handler.sendEmptyMessage(0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Only a touch-driven scroll of either list hides the keypad; flings and idle states leave it
	 * as it is.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Utils.doNothing("DialerPad", "onScrollStateChanged -------------------- " + scrollState);
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			if (dialpad.getVisibility() == View.VISIBLE) {
				hideDialpad();
			}
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	/**
	 * Hides the soft keyboard each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(digitsInput.getWindowToken(), 0);
		}
	}
}
