/*
 * Posts a public status mentioning a friend, as an invitation, then toasts the outcome on the UI
 * thread. params[0] is kept as userId and params[1] as nickname. Only the nickname enters the
 * post, which is "@", the nickname and the invite_weibo_message string joined without separators.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

/**
 * AsyncTask for posting a Weibo invitation, extends AsyncTask 
 */ 

public class SendInviteTask extends AsyncTask  {	 
	final InviteWeiboBuddy buddy;
    private Context context = null;                 
    private String userId = null;
    private String nickname = null;
    
    public SendInviteTask(InviteWeiboBuddy aBuddy, Context context) {
        this.buddy = aBuddy;
        this.context = context;
    }

    protected Boolean sendInvite(String... params) {
        
    	Boolean Result = true;

        try {
        	userId = params[0];
        	nickname = params[1];
        	
        	// The result is whatever postStatus returns; any exception, including one from passing
        	// fewer than two arguments, becomes false.
        	Result = WeiboClient.getInstance().postStatus("@" + nickname + buddy.getString(R.string.invite_weibo_message));
        	
        }
        catch (Exception ex) {
        	ex.printStackTrace();
        	Result = false;
        }
        return Result;
    }

    protected void onInviteSent(Boolean result) {

        if (result) {
        	// nickname was written on the background thread in sendInvite and is read here after
        	// that step has finished.
        	Toast.makeText(buddy, "已成功向 " + nickname + " 发出微博邀请", Toast.LENGTH_LONG).show();
        } else {
        	Toast.makeText(buddy, "发送失败", Toast.LENGTH_LONG).show();
        }
        
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return sendInvite(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Cancellation adds nothing beyond the base behaviour, so no toast is shown.
     */
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Object result) {
        onInviteSent((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        updateProgress(Arrays.copyOf(params, params.length, Integer[].class));
    }

    protected void updateProgress(Integer... percent) {
    	
    }

}
