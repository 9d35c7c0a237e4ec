/*
 * Shows a list of stored friend recommendations and lets the user add or ignore each one. onCreate
 * loads up to 50 records from ChatDataStore into the shared recommendations list, binds a
 * RecommendAdapter and registers two SMS broadcast receivers. Add and ignore requests go through
 * addBuddy or ignoreBuddy, which share one AddBuddyTask2 slot and one progress dialog, so only one
 * request runs at a time. The public static accessors expose the private list, adapter, dialog,
 * handler and selection index to the listener, receiver and task classes, which work on this
 * activity's state.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AccountPrefs;
import unnamed.AddBuddyDismissListener;
import unnamed.AddBuddyTask2;
import unnamed.ConfirmDialog;
import unnamed.Utils;
import unnamed.BuddyRecord;
import unnamed.ChatDataStore;
import unnamed.HttpClient2;
import unnamed.ProgressDialogHelper;
import unnamed.MessageRecord2;
import unnamed.RecommendAdapter;
import unnamed.RecommendDismissListener;
import unnamed.RecommendTag;
import unnamed.RecommendViewHolder;
import unnamed.SmsDeliveryReceiver;
import unnamed.SmsSendResultReceiver;
import unnamed.XmlEscaper;

public class BuddyRecommend extends ActivityImagePoolBase implements AdapterView.OnItemClickListener {
    private final int defaultValue = 0;
    private ListView recommendList;
    private LinkedList recommendations = new LinkedList();
    private RecommendAdapter adapter;
    private AddBuddyTask2 actionTask;
    private ProgressDialogHelper dialog;
    /**
     * Starts at defaultValue - 1, that is -1, before any row has been chosen; it is read and
     * written only through the static accessors.
     */
    private int selectedIndex;
    private TextView offlineTips;
    private BroadcastReceiver smsSentReceiver, smsDeliveredReceiver;
    private Handler handler;

    public BuddyRecommend() {
        selectedIndex = defaultValue - 1;
        smsSentReceiver = null;
        smsDeliveredReceiver = null;
        offlineTips = null;
        recommendList = null;
        adapter = null;
        actionTask = null;
        dialog = null;
        handler = null;
    }

    // 2.9 and 2.8 are marker values for the two-way relations; anything else is a count of shared friends
    private String getMatchDescription(float relateNum) {
        // For any other value the count is truncated to an int, so 3.0 becomes 3 in the
        // matched_friends format; an empty formatted result falls back to the you-has text.
        String ret = null;
        if (relateNum == 2.9f) {
            ret = getResources().getString(R.string.recommand_desc_has_you);
        } else if (relateNum == 2.8f) {
            ret = getResources().getString(R.string.recommand_desc_you_has);
        } else {
            ret = String.format(getResources().getString(R.string.matched_friends), (int) relateNum);
            if (ret == null || "".equals(ret)) {
                ret = getResources().getString(R.string.recommand_desc_you_has);
            }
        }
        return ret;
    }

    // Loads at most 50 stored recommendations into the list
    private void loadRecommendations() {
        // Builds into a temporary list first, so the shared list is only cleared once the query
        // has finished.
        LinkedList ret = new LinkedList();
        ArrayList recommendBuases = ChatDataStore.queryRecommendBuddies(getContentResolver());
        if (recommendBuases != null) {
            int i = 0;
            Iterator it = recommendBuases.iterator();
            while (it.hasNext()) {
                BuddyRecord buddy = (BuddyRecord) it.next();
                // Each BuddyRecord is packed into a MessageRecord2 with priority fixed at 1, and
                // its fields are spread over the record's setters as shown.
                MessageRecord2 recommend = new MessageRecord2();
                recommend.setPriority(1);
                recommend.setRemark(buddy.displayName);
                recommend.setAccount(buddy.accountName);
                recommend.setLastMessage(buddy.photoPath);
                recommend.setAvatarUrl(buddy.phoneMd5);
                recommend.setType(buddy.friendsInCommon);
                recommend.setLocalId(buddy.id);
                recommend.setStatusText(buddy.recommendPath);
                ret.add(recommend);
                // The counter is checked after the add, so the loop stops right after the 50th
                // record is added.
                i++;
                if (i == 50) {
                    break;
                }
            }
        }
        // Clears and refills the same LinkedList rather than swapping in a new one, so any
        // reference obtained through getRecommendations stays valid.
        recommendations.clear();
        recommendations.addAll(ret);
        // In onCreate this runs before the adapter is built, so the notify is skipped there and
        // the adapter starts from the filled list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void removeRecommendation(String number) {
        // The stored row is deleted first; only the first in-memory entry whose account equals
        // number is then removed. The adapter is not notified here, so a caller that needs the
        // list redrawn must do that itself.
        ChatDataStore.deleteRecommendBuddy(getContentResolver(), number);
        for (int i = 0; i < recommendations.size(); i++) {
            MessageRecord2 recommend2 = (MessageRecord2) recommendations.get(i);
            if (number.equals(recommend2.getAccount())) {
                recommendations.remove(i);
                break;
            }
        }
    }

    private void addBuddy(String number, String random) {
        // A new request starts only if no task exists or the current task's running flag is false;
        // a call made while a request is running is dropped with no feedback.
        if (actionTask == null || !actionTask.running) {
            if (actionTask != null) {
                // A task that has finished or was never started is cancelled and replaced, because
                // an AsyncTask instance can be executed only once.
                actionTask.cancel(true);
                actionTask = null;
            }
            actionTask = new AddBuddyTask2(this);
            // Any dialog left over is dismissed before a new one is bound to the new task, so at
            // most one progress dialog is shown.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null) {
                dialog = new ProgressDialogHelper(this, actionTask, getString(R.string.add_buddy_title),
                        getString(R.string.add_buddy_message));
                dialog.show();
            }
            // The task gets three arguments: the number, the action code "ADD" and the random
            // value taken from the row's tag.
            actionTask.execute(new String[]{number, "ADD", random});
        }
    }

    private void ignoreBuddy(String number, String random) {
        if (actionTask == null || !actionTask.running) {
            if (actionTask != null) {
                actionTask.cancel(true);
                actionTask = null;
            }
            actionTask = new AddBuddyTask2(this);
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (dialog == null) {
                dialog = new ProgressDialogHelper(this, actionTask, getString(R.string.ignore_buddy),
                        getString(R.string.add_buddy_message));
                dialog.show();
            }
            // Same flow as addBuddy, but the action code is "IGN" and the dialog title is the
            // ignore text.
            actionTask.execute(new String[]{number, "IGN", random});
        }
    }

    public boolean isBuddyBlocked(Context context, String jid) {
        boolean ret = false;
        // Makes the HTTP request synchronously on the calling thread, so callers must run it away
        // from the UI thread.
        HttpClient2 httpClient = new HttpClient2();
        MessageRecord2 info = AccountPrefs.getInstance(context).getAccountInfo();
        String url = null;
        url = "http://api.example/talk/block_recomm?jid=" + BgService.encodeParam(info.getAccount()) + "&pwd=" +
                BgService.encodeParam(info.getNickname()) + "&plat=android&client=android";
        Utils.doNothing("BuddyRecommend", "======<<< block_recomm request, jid:" + jid);
        // The jid is XML-escaped and sent as the request body, while the account values travel as
        // URL parameters.
        byte[] reponse = httpClient.request(url, 1, XmlEscaper.escape(jid));
        if (reponse == null) {
            ret = false;
        } else {
            String responseStr = new String(reponse);
            if (TextUtils.isEmpty(responseStr)) {
                ret = false;
            } else {
                try {
                    JSONObject json = new JSONObject(responseStr);
                    // Any result above zero counts as blocked: {"result":1} returns true and
                    // {"result":0} returns false. A null or empty response, or JSON that cannot be
                    // parsed, also returns false.
                    int responseCode = (Integer) json.get("result");
                    Utils.doNothing("BuddyRecommend", "------- result:" + responseCode);
                    if (responseCode > 0) {
                        ret = true;
                    } else {
                        ret = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ret = false;
                }
            }
        }
        return ret;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // Menu info that is not an AdapterContextMenuInfo is logged and the selection is
            // reported as not handled.
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            Utils.doNothing("BuddyRecommend", "bad menuInfo " + e.toString());
            return false;
        }
        // Account, random value and list position are read from the RecommendTag stored on the
        // row's name view, not from the adapter.
        RecommendViewHolder viewHolder = (RecommendViewHolder) info.targetView.getTag();
        RecommendTag tag = (RecommendTag) viewHolder.nameText.getTag();
        String number = tag.account;
        String random = tag.number;
        int position = tag.position;
        switch (item.getItemId()) {
            // Item id 0 is the only item added by onCreateContextMenu. It opens a ConfirmDialog
            // whose dismiss listener receives the row position and random value.
            case 0:
                ConfirmDialog dialog = new ConfirmDialog(this, 5, -1);
                dialog.setOnDismissListener(new AddBuddyDismissListener(this, position, random));
                dialog.show();
                break;
            default:
                break;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is bound to the main looper, so helper classes that get it through
        // getHandler can post UI work from other threads.
        handler = new Handler(getMainLooper());
        setContentView(R.layout.buddyrecommend);
        Utils.doNothing("BuddyRecommend", "================>build.model is " + Build.MODEL);

        offlineTips = (TextView) findViewById(R.id.offline_tips);
        offlineTips.setOnClickListener(new RecommendDismissListener(this));

        loadRecommendations();

        recommendList = (ListView) findViewById(R.id.recommend_list);
        // The list shows android.R.id.empty whenever the adapter reports no rows.
        recommendList.setEmptyView(findViewById(android.R.id.empty));

        adapter = new RecommendAdapter(this, this);
        recommendList.setAdapter(adapter);
        recommendList.setOnCreateContextMenuListener(this);
        recommendList.setOnItemClickListener(this);
        recommendList.setOnScrollListener(this);

        // Both receivers are kept in fields so onDestroy can unregister exactly the instances
        // registered here.
        smsSentReceiver = new SmsSendResultReceiver(this);
        registerReceiver(smsSentReceiver, new IntentFilter("com.qihoo360.gaoyaguo.SENT_SMS_ACTION"));
        smsDeliveredReceiver = new SmsDeliveryReceiver(this);
        registerReceiver(smsDeliveredReceiver, new IntentFilter("com.qihoo360.gaoyaguo.DELIVERED_SMS_ACTION"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(1, 0, 0, R.string.ignore_buddy);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.doNothing("BuddyRecommend", "onDestroy ------------------------------------------------");
        // The null checks cover an activity destroyed before onCreate reached the registration
        // calls.
        if (smsSentReceiver != null)
            unregisterReceiver(smsSentReceiver);
        if (smsDeliveredReceiver != null)
            unregisterReceiver(smsDeliveredReceiver);

        // A request still running when the activity goes away is cancelled so it does not report
        // to a destroyed screen.
        if (actionTask != null && !actionTask.isCancelled()) {
            actionTask.cancel(true);
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The static accessors give helper classes access to private state. The setters return the
     * value they store.
     */
    public static int setSelectedIndex(BuddyRecommend buddyRecommend, int i) {
        buddyRecommend.selectedIndex = i;
        return i;
    }

    public static ProgressDialogHelper setDialog(BuddyRecommend buddyRecommend, ProgressDialogHelper loadingdialog) {
        buddyRecommend.dialog = loadingdialog;
        return loadingdialog;
    }

    public static String getMatchDescription(BuddyRecommend buddyRecommend, float f) {
        return buddyRecommend.getMatchDescription(f);
    }

    public static RecommendAdapter getAdapter(BuddyRecommend buddyRecommend) {
        return buddyRecommend.adapter;
    }

    public static void removeRecommendation(BuddyRecommend buddyRecommend, String s) {
        buddyRecommend.removeRecommendation(s);
    }

    public static void addBuddy(BuddyRecommend buddyRecommend, String s, String s1) {
        buddyRecommend.addBuddy(s, s1);
    }

    public static LinkedList getRecommendations(BuddyRecommend recommend) {
        return recommend.recommendations;
    }

    public static void ignoreBuddy(BuddyRecommend recommend, String s, String s1) {
        recommend.ignoreBuddy(s, s1);
    }

    public static Handler getHandler(BuddyRecommend buddyRecommend) {
        return buddyRecommend.handler;
    }

    public static ProgressDialogHelper getDialog(BuddyRecommend buddyRecommend) {
        return buddyRecommend.dialog;
    }

    public static int getSelectedIndex(BuddyRecommend buddyRecommend) {
        return buddyRecommend.selectedIndex;
    }
}
