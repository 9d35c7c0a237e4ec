/*
 * Adds one buddy off the UI thread. doInBackground converts its arguments to strings and passes
 * the first to BgService.client.addBuddy. onPostExecute then dismisses the owner's dialog and
 * toasts success or failure, refreshing the owner's adapter on success. Cancelling dismisses the
 * same dialog and toasts a cancel message.
 */
package unnamed;

import java.util.Arrays;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

/**
 * AsyncTask for adding a buddy, extends AsyncTask 
 */ 

public class AddBuddyTask3 extends AsyncTask  {	 
	final InviteWeiboBuddy buddy;
    public AddBuddyTask3(InviteWeiboBuddy aBuddy) {
		super();
		buddy = aBuddy;
	}

    protected Boolean addBuddy(String... params) {
        
    	Boolean Result = true;
        // Only params[0] is read, so execute needs at least one String argument or this throws on
        // the background thread.
        String email = params[0];

        Result = BgService.client.addBuddy(email);
        
        return Result;
    }

    protected void onAddBuddyResult(Boolean result) {

    	InviteWeiboBuddy.getDialog(buddy).dismiss();

        if (result) {
            Toast.makeText(buddy, buddy.getString(R.string.add_buddy_success), Toast.LENGTH_SHORT).show();
            InviteWeiboBuddy.getAdapter(buddy).notifyDataSetChanged();
        } else {
            Toast.makeText(buddy, buddy.getString(R.string.add_buddy_fail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Arrays.copyOf with String[].class throws ArrayStoreException if any argument is not a
        // String.
        return addBuddy(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        InviteWeiboBuddy.getDialog(buddy).dismiss();
        Toast.makeText(buddy, buddy.getString(R.string.add_buddy_cancel), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPostExecute(Object result) {
        onAddBuddyResult((Boolean)result);
    }

    @Override
    protected void onProgressUpdate(Object[] params) {
        updateProgress((Integer[])params);
    }

    protected void updateProgress(Integer... percent) {
    	
    }

}
