/*
 * Loads pending subscription requests from ChatDataStore and installs them in the confirmation
 * screen's list. onPreExecute shows a progress dialog, and loadBuddies maps each stored record
 * into a MessageRecord2 on the background thread. onBuddiesLoaded then swaps the whole list in on
 * the UI thread, refreshes the adapter and closes the screen when the result is false.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

import java.util.ArrayList;

/**
 * AsyncTask for loading pending subscription requests, extends AsyncTask 
 */ 

public class BuddyListLoadTask extends AsyncTask  {	 
	final BuddySubscribeConfirmation confirmation;
    private Context context = null;                 
    private ProgressDialogHelper loadingDialog = null;
    private final ArrayList<MessageRecord2> loaded = new ArrayList<MessageRecord2>();
    
    public BuddyListLoadTask(BuddySubscribeConfirmation aConfirmation, Context context, String title, String message) {
    	this.confirmation = aConfirmation;
        this.context = context;
        this.loadingDialog = new ProgressDialogHelper(context, this, title, message);
    }

    protected Boolean loadBuddies(String... params) {
        
    	Boolean Result = true;

        try {
        	// Rows are collected here and copied to the shared list on the UI thread, so an
        	// exception part-way leaves only the rows added before it.
        	loaded.clear();
        	// The task's String arguments are not read; the store query alone decides the rows.
        	ArrayList<SubscribeRecord> subscribelist = ChatDataStore.queryXmppContactsDesc(confirmation.getContentResolver());

        	if (null != subscribelist) {
        		for (SubscribeRecord row : subscribelist) {
        			// Priority is always 1 here, and the adapter uses it as the photo load type.
        			// Status goes to lastSender, which becomes the row description, and photoUri
        			// goes to lastMessage, which becomes the avatar path.
        			MessageRecord2 friend = new MessageRecord2();
        			
        			friend.setPriority(1);
        			friend.setRemark(row.nickname);
        			
        			friend.setAccount(row.jid); 
        			friend.setLastSender(row.status);
        			friend.setLastMessage(row.photoUri);
        			
        			loaded.add(friend);
        		}
                
        		// True only when at least one row was mapped; a null query result or an exception
        		// also yields false.
        		Result = !loaded.isEmpty();
        	} else {
        		Result = false;
        	}
        }
        catch (Exception e) {
            e.printStackTrace();
        	Result = false;
        }
        
        
        return Result;
    }

    protected void onBuddiesLoaded(Boolean result) {

    	loadingDialog.dismiss();

        // Clear followed by addAll replaces the list wholesale, so rows from an earlier load never
        // linger.
        BuddySubscribeConfirmation.getConfirmations(confirmation).clear();
        BuddySubscribeConfirmation.getConfirmations(confirmation).addAll(loaded);
        BuddySubscribeConfirmation.getAdapter(confirmation).notifyDataSetChanged();

        // On false the activity finishes, for example when the store holds zero requests.
        if (!result) {
        	confirmation.finish();
        }
        
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return loadBuddies(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        loadingDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Object result) {
        onBuddiesLoaded((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        loadingDialog.show();
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        updateProgress((Integer[])params);
    }

    protected void updateProgress(Integer... percent) {
    	
    }

}
