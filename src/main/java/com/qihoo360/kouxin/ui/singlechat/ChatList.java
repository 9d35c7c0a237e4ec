/*
 * Shows the chat thread list, fed by a cursor from ChatDataStore.queryThreadsByType(this, 0)
 * through a ChatListAdapter, and handles the long-press menu on its rows. Helper objects (handler,
 * observer, receivers, click and context-menu listeners) are built with this activity and reach
 * its private state through the static accessors below. The selected contact, phone number and
 * position live in fields that those helpers set and onContextItemSelected reads. Receivers are
 * registered in pairs with lifecycle callbacks: the SMS-init receiver and contact observer from
 * onCreate to onDestroy, and the connection and refresh receivers from onResume to onPause.
 */
package com.qihoo360.kouxin.ui.singlechat;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;
import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

import unnamed.AppEnv;
import unnamed.BuddyColumns;
import unnamed.ChatDataStore;
import unnamed.BuddyRecord;
import unnamed.ChatListAdapter;
import unnamed.ChatListContextMenuListener;
import unnamed.ChatListHandler;
import unnamed.ChatListItemClickListener;
import unnamed.ChatListObserver;
import unnamed.ChatListRefreshReceiver;
import unnamed.ConfirmDialog;
import unnamed.ConnectionReceiver;
import unnamed.ContactData;
import unnamed.ContactsCacheManager;
import unnamed.AccountPrefs;
import unnamed.StatReporter;
import unnamed.SmsInitReceiver;
import unnamed.Utils;

public class ChatList extends ActivityImagePoolBase {

    private final String tag = "ChatList";

    private ListView listView;

    private ChatListAdapter adapter;

    private Cursor cursor;
    
	/**
	 * Banner shown while the initial SMS import runs; onResume sets its visibility from
	 * AccountPrefs.
	 */
	private View initSmsView = null;
	
	private BuddyRecord contact = null;
	/**
	 * Number the context-menu actions act on; in the shown code only setPhoneNumber writes it, so
	 * it must be set before a menu item is chosen.
	 */
	private String phoneNumber = null;
	private int position;
	
	/**
	 * Ids compared against item.getItemId() in onContextItemSelected; they must match the ids the
	 * menu items are created with.
	 */
	private final int menuItemDialog              = 0;
	private final int menuItemBuddyDetail         = 1;
	private final int menuItemShare               = 2;
	private final int menuItemAddContact          = 3;
	private final int menuItemCall                = 4;
	
	private BroadcastReceiver refreshReceiver = new ChatListRefreshReceiver(this);
    private ConnectionReceiver connectionReceiver;
    
    BroadcastReceiver initSmsReceiver = new SmsInitReceiver(this);
	
    private Handler handler = new ChatListHandler(this);
    private ContentObserver contactObserver = new ChatListObserver(this, null);
    
    private View.OnCreateContextMenuListener contextMenuListener = new ChatListContextMenuListener(this);

    private AdapterView.OnItemClickListener itemClickListener = new ChatListItemClickListener(this);

    /**
     * Static accessors give the helper classes constructed with this activity access to its
     * private fields; each setter returns the value it stored.
     */
    public static int setPosition(ChatList chatlist, int position){
    	chatlist.position = position;
    	return position;
    }

    public static Handler getHandler(ChatList chatlist){
    	return chatlist.handler;
    }

    public static BuddyRecord setContact(ChatList chatlist, BuddyRecord contact){
    	chatlist.contact = contact;
    	return contact;
    }

    public static String setPhoneNumber(ChatList chatlist, String phoneNumber){
    	chatlist.phoneNumber = phoneNumber;
    	return phoneNumber;
    }

    public static ChatListAdapter getAdapter(ChatList chatlist){
    	return chatlist.adapter;
    }

    public static BuddyRecord getContact(ChatList chatlist){
    	return chatlist.contact;
    }

    public static String getPhoneNumber(ChatList chatlist){
    	return chatlist.phoneNumber;
    }

    public static int getPosition(ChatList chatlist){
    	return chatlist.position;
    }

    public static void refreshContacts(ChatList chatlist){
    	chatlist.refreshContactList();
    }
    public static View getInitSmsView(ChatList chatlist){
    	return chatlist.initSmsView;
    }

    /**
     * Re-binds the visible rows from the adapter's current cursor; it does not run a new query.
     */
    private void refreshContactList() {
    	Utils.doNothing(tag, "-----do refreshContactList");
        adapter.notifyDataSetChanged();
    }
	/**
	 * Acts on the chosen menu item for the row whose position the menu info carries.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
    	AdapterView.AdapterContextMenuInfo menuInfo;
    	try {
    		// Menu info of another type means the item did not come from this list, so false lets
    		// other handlers process it.
    		menuInfo= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	} catch (ClassCastException e) {
    		Utils.doNothing(tag, e.toString());
    		return false;
    	}
    	Cursor cursor = adapter.getCursor();
    	// If the row cannot be reached, the cursor stays before the first row (position -1) and
    	// nothing is done, but the event is still reported as handled.
    	cursor.moveToPosition(menuInfo.position);
    	/*No item is selected, return*/
    	if (cursor.getPosition() <= -1) {
    		return true;
    	}
    	
        // The row's _id identifies the thread that the confirm dialog acts on.
        int dialogId = cursor.getInt(cursor.getColumnIndex("_id"));
        switch (item.getItemId()) {
        	case menuItemDialog: {
        		new ConfirmDialog(getParent(), 1, dialogId).show();
        		break;
        	}
        	case menuItemBuddyDetail: {
        		// The contact cache is keyed by phone number; the local contact id is added only
        		// when the cache holds an entry, so BuddyDetail may get just the number.
        		ContactData contactData = (ContactData) ContactsCacheManager.entriesByKey.get(phoneNumber);
        		Intent intent = new Intent(this, BuddyDetail.class);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		intent.putExtra("local_buddy_phone_number", phoneNumber);
        		if (contactData != null) {
        			intent.putExtra("local_contact_id", contactData.personId);
        		}
        		startActivity(intent);
        		break;
        	}
        	case menuItemShare: {
            	AppEnv.showInviteDialog(this, phoneNumber);
        		break;
        	}
        	case menuItemAddContact: {
            	Intent newContacts = new Intent(this, NewContactActivity.class);	        	                    
            	newContacts.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", phoneNumber);
            	ChatList.this.startActivity(newContacts);
        		break;
        	}
            case menuItemCall: {
            	StatReporter.increaseStatCounter(10006);
                // Builds a tel: URI from the stored number; ACTION_CALL places the call directly
                // instead of opening the dialer.
                Uri uri = Uri.fromParts("tel", phoneNumber, null);
                ChatList.this.startActivity(new Intent(Intent.ACTION_CALL, uri));
                break;
            } 
        }
		return true;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.chatlist);

        listView = (ListView) findViewById(R.id.single_dialog);

        initSmsView = findViewById(R.id.view_init_sms);
        Utils.doNothing(tag, "onCreate ----------------------- getVisibility:" + initSmsView.getVisibility());

        // Cursor of threads of type 0 that backs the adapter for the life of the activity.
        cursor = ChatDataStore.queryThreadsByType(this, 0);
        // The true argument also reports changes on URIs below the buddy table, so edits to single
        // buddy rows reach the observer.
        getContentResolver().registerContentObserver(BuddyColumns.CONTENT_URI, true, contactObserver);
        this.registerReceiver(initSmsReceiver, new IntentFilter("com.qihoo360.gaoyaguo.INIT_SMS"));
        adapter = new ChatListAdapter(this, this, cursor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnCreateContextMenuListener(contextMenuListener);
        // The base class supplies the scroll callbacks.
        listView.setOnScrollListener(this);
    }
    
    @Override
    protected void onDestroy() {
    	Utils.doNothing(tag, "-----onDestroy");
        super.onDestroy();
        // Undoes the registrations made in onCreate.
        if (initSmsReceiver != null) {
        	this.unregisterReceiver(initSmsReceiver);
        }
        getContentResolver().unregisterContentObserver(contactObserver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed, so the host or system handles it.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes the registrations made in onResume, keeping each receiver registered only while
        // the activity is in the foreground.
        unregisterReceiver(connectionReceiver);
        if (refreshReceiver != null){
        	this.unregisterReceiver(refreshReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utils.cancelNotification(this, AppEnv.dialogIdInvite);
        // The banner follows the stored import flag each time the activity returns to the front.
        if (AccountPrefs.getInstance(this).isInitsmsDoing()) {
        	initSmsView.setVisibility(View.VISIBLE);
        }else{
        	initSmsView.setVisibility(View.GONE);
        }

        Utils.doNothing(tag, "onResume ----------------------- getVisibility:" + initSmsView.getVisibility());
        
        IntentFilter connectionFilter = new IntentFilter("com.qihoo360.gaoyaguo.connectionchange");
        connectionFilter.addAction("com.qihoo360.gaoyaguo.message.logout");
        connectionFilter.addAction("com.qihoo360.gaoyaguo.presence_changed");
        // A new receiver is made on every resume, and the field keeps it so that onPause
        // unregisters that same instance.
        connectionReceiver = new ConnectionReceiver(this, null);
        this.registerReceiver(connectionReceiver,connectionFilter);

        IntentFilter refreshFilter = new IntentFilter("com.qihoo360.messager.action.refreshbra");
        this.registerReceiver(refreshReceiver, refreshFilter);
        // Records the number of phones cached in the content store.
        StatReporter.updateStatCounter(10007, ChatDataStore.countCachedPhones(getContentResolver()));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
    	Utils.doNothing(tag, "-----onStop");
        super.onStop();
    }
}
