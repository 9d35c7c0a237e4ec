/*
 * Shows a list of pending buddy subscription confirmations. The SubscribeConfirmationHandler is
 * created in the constructor, so it exists before any lifecycle callback. onCreate binds a
 * BuddyConfirmationAdapter to the list, and onStart starts a BuddyListLoadTask while the loaded
 * flag is false. Helper classes reach the adapter, the confirmations list and the handler through
 * the static accessors, and onDestroy shuts the adapter down.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ListView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.LinkedList;

import unnamed.BuddyConfirmationAdapter;
import unnamed.MessageRecord2;
import unnamed.BuddyListLoadTask;
import unnamed.ImageLoaderThread;
import unnamed.ProgressDialogHelper;
import unnamed.SubscribeConfirmationHandler;

public class BuddySubscribeConfirmation extends ActivityImagePoolBase {
    private final int defaultValue = 0;
    private ListView confirmationList;
    private LinkedList confirmations = new LinkedList();
    private BuddyConfirmationAdapter adapter;
    /**
     * Guards onStart: the load task is started on every onStart while this stays false.
     */
    private boolean loaded;
    public ImageLoaderThread helper;
    private ProgressDialogHelper dialog;
    private Handler handler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.buddy_invite_confirmation);
        confirmationList = (ListView) findViewById(R.id.confirmation_list);
        adapter = new BuddyConfirmationAdapter(this, this);
        confirmationList.setAdapter(adapter);
        confirmationList.setOnCreateContextMenuListener(this);
        confirmationList.setOnScrollListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(1, 0, 0, R.string.ignore_buddy);
    }

    public BuddySubscribeConfirmation() {
        confirmationList = null;
        adapter = null;
        loaded = false;
        dialog = null;
        helper = null;
        handler = new SubscribeConfirmationHandler(this);
    }

    private void loadConfirmations() {
        // The task is given one empty string argument along with a progress title and message.
        new BuddyListLoadTask(this, this, "请稍候", "正在获取列表...").execute(new String[]{""});
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Assumes onCreate has run, because adapter is null until then.
        adapter.shutdown();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!loaded)
            loadConfirmations();
    }

    public static BuddyConfirmationAdapter getAdapter(BuddySubscribeConfirmation confirmation) {
        return confirmation.adapter;
    }

    public static LinkedList<MessageRecord2> getConfirmations(BuddySubscribeConfirmation buddySubscribeConfirmation) {
        return buddySubscribeConfirmation.confirmations;
    }

    public static Handler getHandler(BuddySubscribeConfirmation recommend) {
        return recommend.handler;
    }
}
