/*
 * When the ConfirmDialog closes with its confirmed flag set, passes the row's phone number and
 * position, as text, to BuddyRecommend.ignoreBuddy, stores the position as the selected index and
 * refreshes the recommendation adapter. A dismissal without confirmation changes nothing.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.buddy.BuddyRecommend;

public class AddBuddyDismissListener implements DialogInterface.OnDismissListener {

    final BuddyRecommend recommend;
    final int position;
    final String phoneNumber;

    public AddBuddyDismissListener(BuddyRecommend recommend, int position, String phoneNumber) {
        this.recommend = recommend;
        this.position = position;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ConfirmDialog confirmDialog = (ConfirmDialog)dialog;
        if (confirmDialog.confirmed) {
            String desc = "" + position;
            BuddyRecommend.ignoreBuddy(recommend, phoneNumber, desc);
            BuddyRecommend.setSelectedIndex(recommend, position);
            BuddyRecommend.getAdapter(recommend).notifyDataSetChanged();
        }
    }

};
