/*
 * Runs an add-buddy or ignore request in the background for a BuddyRecommend screen, then updates
 * that screen with the result. Parameters are the account, then the action "ADD" or "IGN"; ADD
 * also needs a description as the third. doInBackground turns the raw arguments into strings for
 * runAction, and its Boolean reaches finishAction on the UI thread through onPostExecute.
 * finishAction closes the screen's dialog, shows a success or failure toast, and on success drops
 * the selected recommendation and refreshes the adapter. running is true from the start of
 * runAction until finishAction or onCancelled completes.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class AddBuddyTask2 extends AsyncTask {

    final BuddyRecommend recommend;
    public boolean running = false;

    /**
     * Kept by runAction because finishAction receives only the Boolean and needs these to know
     * which action and account the result is for.
     */
    private String action = null;
    private String account = null;
    private String description = null;

    public AddBuddyTask2(BuddyRecommend recommend) {
        super();
        this.recommend = recommend;
    }

    protected Boolean runAction(String... params) {
        running = true;
        boolean ok = false;

        account = params[0];
        action = params[1];
        if (action.equals("ADD")) {
            description = params[2];

            // Swaps the two relationship descriptions, so has-you is sent as you-has and the
            // reverse; any other description is sent unchanged.
            if (description.equals(recommend.getString(R.string.recommand_desc_has_you)))
                description = recommend.getString(R.string.recommand_desc_you_has);
            else if (description.equals(recommend.getString(R.string.recommand_desc_you_has)))
                description = recommend.getString(R.string.recommand_desc_has_you);
            ok = BgService.client.addBuddyWithName(account, description);
        } else if (action.equals("IGN")) {
            ok = recommend.isBuddyBlocked((Context) recommend, account);
        }

        return ok;
    }

    protected void handleProgress(Integer... params) {
    }

    protected void finishAction(Boolean ok) {
        // The dialog is closed and cleared before any toast, whether the request succeeded or
        // failed.
        if (BuddyRecommend.getDialog(recommend) != null) {
            BuddyRecommend.getDialog(recommend).dismiss();
            BuddyRecommend.setDialog(recommend, null);
        }

        if (ok) {
            if (action.equals("ADD")) {
                BuddyRecommend.removeRecommendation(recommend, account);
                String addStr = recommend.getString(R.string.add_buddy_success);
                Toast.makeText(recommend, addStr, Toast.LENGTH_SHORT).show();
            } else if (action.equals("IGN")) {
                String whereStr = "account_name=?";
                String[] selectionArgs = new String[] {
                        account
                };
                // A successful ignore deletes every recommendation row whose account_name matches
                // the account from the content provider.
                recommend.getContentResolver().delete(RecommendBuddyColumns.CONTENT_URI, whereStr,
                        selectionArgs);
                String ignStr = recommend.getString(R.string.ignore_buddy_success);
                Toast.makeText(recommend, ignStr, Toast.LENGTH_SHORT).show();
            }

            // -1 means no row is selected; otherwise that list entry is removed and the index
            // reset, so a later result cannot remove a second row.
            if (BuddyRecommend.getSelectedIndex(recommend) != -1) {
                BuddyRecommend.getRecommendations(recommend).remove(
                        BuddyRecommend.getSelectedIndex(recommend));
                BuddyRecommend.setSelectedIndex(recommend, -1);
            }
            BuddyRecommend.getAdapter(recommend).notifyDataSetChanged();
        } else {
            if (action.equals("ADD")) {
                String addStr = recommend.getString(R.string.add_buddy_fail);
                Toast.makeText(recommend, addStr, Toast.LENGTH_SHORT).show();
            } else if (action.equals("IGN")) {
                String ignStr = recommend.getString(R.string.ignore_buddy_fail);
                Toast.makeText(recommend, ignStr, Toast.LENGTH_SHORT).show();
            }
        }

        running = false;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The AsyncTask is raw, so the Object[] arguments are copied into a String[]; any
        // non-String argument makes Arrays.copyOf throw ArrayStoreException.
        return runAction(Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        BuddyRecommend.getDialog(recommend).dismiss();
        running = false;
    }

    @Override
    protected void onPostExecute(Object result) {
        finishAction((Boolean)result);
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        handleProgress(Arrays.copyOf(values, values.length, Integer[].class));
    }

}
