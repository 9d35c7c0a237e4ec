/*
 * Fetches one page of friends from WeiboClient and appends it to an InviteWeiboBuddy screen's
 * list. The background step maps each account to a MessageRecord2. onFriendsLoaded, on the UI
 * thread, appends the page, refreshes the adapter and decides whether the list footer offers more
 * friends or a retry. The progress dialog is shown in onPreExecute and dismissed on both
 * completion and cancel.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

import java.util.ArrayList;
import java.util.List;

/**
 * AsyncTask for loading friends, extends AsyncTask 
 */ 

public class LoadWeiboFriendsTask extends AsyncTask  {	 
	final InviteWeiboBuddy buddy;
    private Context context = null;                 
    private ProgressDialogHelper loadingDialog = null;
    /**
     * Set from the arguments in loadFriends and read again in onFriendsLoaded to decide whether
     * another page may exist.
     */
    private int offset = 0;
    private int pageSize = 20;
    /** This page's rows, handed to the list on the UI thread. */
    private final List<MessageRecord2> page = new ArrayList<MessageRecord2>();
    
    public LoadWeiboFriendsTask(InviteWeiboBuddy aBuddy, Context context, String title, String message) {
        this.buddy = aBuddy;
        this.context = context;
        this.loadingDialog = new ProgressDialogHelper(context, this, title, message);
    }

    /**
     * params[0] is the offset and params[1] the page size, both decimal strings. Rows are appended
     * without clearing, on the UI thread, so pages accumulate. The result is true whenever the
     * whole list is non-empty, even if this page added nothing.
     */
    protected Boolean loadFriends(String... params) {
        
    	Boolean Result = true;

        try {
        	offset = Integer.parseInt(params[0]);
        	pageSize = Integer.parseInt(params[1]);
        	
        	List<WeiboAccount> frlist = WeiboClient.getInstance().getFriends(offset, pageSize);
        	
        	if (null != frlist) {
        		for (WeiboAccount row : frlist) {
        			MessageRecord2 friend = new MessageRecord2();

        			// A token of "0" gives priority 2, with tokenSecret as the account. Any other
        			// token gives priority 1, with the token plus a fixed domain as the account.
        			if ("0".equals(row.getToken())) {
        				friend.setPriority(2);
        				friend.setAccount(row.getTokenSecret());
                	} else {
                		friend.setPriority(1);
                		friend.setAccount(row.getToken() + "@chat.example");
                	}
        			
        			// tokenSecret must parse as a long. If it does not, the result becomes false,
        			// and the rows already in page are still appended on the UI thread.
        			friend.setTimestamp(Long.parseLong(row.getTokenSecret()));
        			friend.setRemark(row.getUserName());
        			friend.setLastMessage(row.getUserId());
        			page.add(friend);
        		}
                
        		Result = !page.isEmpty() || !InviteWeiboBuddy.getFriends(buddy).isEmpty();
        	} else {
        		Result = false;
        	}
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	Result = false;
        }
        return Result;
    }

    protected void onFriendsLoaded(Boolean result) {
        // Appended before the result check, so rows land in the list even on failure.
        InviteWeiboBuddy.getFriends(buddy).addAll(page);

    	if (null != loadingDialog) {
    		loadingDialog.dismiss();
    	}

        if (result) {
        	buddy.loaderHandler.sendEmptyMessage(0);
        	InviteWeiboBuddy.getAdapter(buddy).notifyDataSetChanged();

            // A full page suggests more. With offset 20 and page size 20, a list of 40 keeps the
            // more-friends footer, while a list of 35 hides the footer and detaches it from the
            // list.
            if (InviteWeiboBuddy.getFriends(buddy).size() >= (offset + pageSize)) {
            	InviteWeiboBuddy.getFooterView(buddy).setText(buddy.getString(R.string.invite_weibo_buddy_more_friends));
            	InviteWeiboBuddy.getFooterView(buddy).setVisibility(View.VISIBLE);  
            } else {
            	InviteWeiboBuddy.getFooterView(buddy).setVisibility(View.GONE);
            	InviteWeiboBuddy.getFriendList(buddy).removeFooterView(InviteWeiboBuddy.getFooterView(buddy));
            }
        } else {
        	// On false, the footer stays visible with refresh text, and a toast reports that no
        	// friends were read.
        	InviteWeiboBuddy.getFooterView(buddy).setVisibility(View.VISIBLE);
        	InviteWeiboBuddy.getFooterView(buddy).setText(buddy.getString(R.string.invite_weibo_buddy_refresh_friend_list));	
            Toast.makeText(context.getApplicationContext(), "未读取到好友列表.", Toast.LENGTH_LONG).show();
        }
        
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadFriends(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (null != loadingDialog) {
        	loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        onFriendsLoaded((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (null != loadingDialog) {
        	loadingDialog.show();
        }
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        // copyOf to Integer[] accepts an Object[] whose elements are Integers, where a direct cast
        // of the array would not.
        updateProgress(Arrays.copyOf(params, params.length, Integer[].class));
    }

    protected void updateProgress(Integer... percent) {
    	
    }

}
