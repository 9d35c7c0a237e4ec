/*
 * Shows the user's Weibo friends page by page so they can be invited or added as buddies. onCreate
 * adds a hidden footer view and then requests the first page through LoadWeiboFriendsTask, using
 * friendOffset and a page size of 10. A click on the footer loads the next page only when the last
 * page came back full. Invite, add and remove operations run through the static accessors, which
 * helper classes use to change the shared friends list and adapter.
 */
package com.qihoo360.kouxin.ui.buddy;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.util.LinkedList;

import unnamed.AddBuddyTask3;
import unnamed.InviteWeiboAdapter;
import unnamed.ProgressDialogHelper;
import unnamed.LoadWeiboFriendsTask;
import unnamed.MessageRecord2;
import unnamed.SendInviteTask;
import unnamed.WeiboClient;

public class InviteWeiboBuddy extends ActivityImagePoolBase implements AdapterView.OnItemClickListener {
    private final int defaultValue = 0;
    private ListView friendList;
    private LinkedList friends = new LinkedList();
    private InviteWeiboAdapter adapter;
    private ProgressDialogHelper dialog;
    /**
     * Index of the first friend to request; it only grows, in steps of 10.
     */
    private int friendOffset;
    private final int pageSize = 10;
    private InviteWeiboBuddyFooterView footerView;

    public InviteWeiboBuddy() {
        friendList = null;
        adapter = null;
        dialog = null;
        friendOffset = 0;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.invite_weibo_buddy);
        friendList = (ListView) findViewById(R.id.recommend_list);
        footerView = new InviteWeiboBuddyFooterView(getApplicationContext());
        footerView.setText(getString(R.string.invite_weibo_buddy_more_friends));
        // Gravity 17 is Gravity.CENTER and visibility 8 is View.GONE, so the footer starts hidden
        // until a load task shows it.
        footerView.setGravity(17);
        footerView.setBackgroundResource(R.drawable.list_item_bg);
        footerView.setVisibility(8);
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView once an adapter is set.
        friendList.addFooterView(footerView);
        adapter = new InviteWeiboAdapter(this, this);
        friendList.setAdapter(adapter);
        friendList.setOnCreateContextMenuListener(this);
        friendList.setOnItemClickListener(this);
        friendList.setOnScrollListener(this);
        friends.clear();
        loadFriends();
    }

    // Requests the next page of friends, starting at the current offset
    private void loadFriends() {
        (new LoadWeiboFriendsTask(this, this, "请稍候", "正在获取好友列表...")).execute(new String[]{
                (new StringBuilder()).append(friendOffset).toString(), "10"
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            // The offline check runs before the footer check, so an offline click on any row only
            // shows the warning.
            if (!BgService.client.isLoggedIn() || BgService.client.getConnection() == null) {
                Toast.makeText(this, getString(R.string.warn_offline), Toast.LENGTH_SHORT).show();
            } else if (footerView == view) {
                // Only advance the offset when the last page came back full
                if (footerView.getText().equals(getString(R.string.invite_weibo_buddy_more_friends)) &&
                        friends.size() == 10 + friendOffset) {
                    // Example: with the offset at 0 and 10 friends loaded, the offset becomes 10
                    // and the next request asks for {"10", "10"}. With only 7 friends loaded, the
                    // offset stays at 0 and the same page is requested again.
                    friendOffset += 10;
                }
                loadFriends();
                // Selects the row just above the footer, so the last friend stays in view while
                // the next page loads.
                parent.setSelection(position - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "获取更多好友失败,请重试.", Toast.LENGTH_LONG).show();
        }
    }

    private void inviteFriend(String name) {
        AddBuddyTask3 abt = new AddBuddyTask3(this);
        // An existing dialog is reused rather than replaced, so it stays tied to the task that
        // first created it.
        if (dialog == null) {
            dialog = new ProgressDialogHelper(this, abt, getString(R.string.add_buddy_title),
                    getString(R.string.add_buddy_message));
            dialog.show();
        }
        abt.execute(new String[]{name});
    }

    private void removeFriend(String account) {
        for (int i = 0; i < friends.size(); i++) {
            MessageRecord2 friend = (MessageRecord2) friends.get(i);
            // Friends are matched on their remark field, not on an account field.
            if (account.equals(friend.getRemark())) {
                friends.remove(i);
            }
        }
        adapter.notifyDataSetChanged();
        loaderHandler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a Weibo token no request can be made, so the activity closes whenever it resumes
        // without one.
        if (WeiboClient.getToken() == null)
            finish();
    }

    private void sendInvitation(String number, String name) {
        SendInviteTask sit = new SendInviteTask(this, this);
        sit.execute(new String[]{number, name});
    }

    public static LinkedList<MessageRecord2> getFriends(InviteWeiboBuddy weiboBuddy) {
        return weiboBuddy.friends;
    }

    public static void inviteFriend(InviteWeiboBuddy weiboBuddy, String s) {
        weiboBuddy.inviteFriend(s);
    }

    public static void sendInvitation(InviteWeiboBuddy weiboBuddy, String s, String s1) {
        weiboBuddy.sendInvitation(s, s1);
    }

    public static ProgressDialogHelper getDialog(InviteWeiboBuddy weiboBuddy) {
        return weiboBuddy.dialog;
    }

    public static void removeFriend(InviteWeiboBuddy weiboBuddy, String s) {
        weiboBuddy.removeFriend(s);
    }

    public static InviteWeiboAdapter getAdapter(InviteWeiboBuddy weiboBuddy) {
        return weiboBuddy.adapter;
    }

    public static InviteWeiboBuddyFooterView getFooterView(InviteWeiboBuddy weiboBuddy) {
        return weiboBuddy.footerView;
    }

    public static ListView getFriendList(InviteWeiboBuddy weiboBuddy) {
        return weiboBuddy.friendList;
    }
}
