/*
 * Applies buddy-list UI updates on the handler's thread, chosen by the message code. Codes 3, 4
 * and 5 copy sortedContactItems into contactItems and notify the section adapter; 3 and 5 also put
 * the item count into the search hint, and 5 alone reports a stat and rebuilds the search list.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListHandler extends Handler {

    final BuddyList list;

    public BuddyListHandler(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                BuddyList.getOverlayText(this.list).setVisibility(View.GONE);
                break;
            case 2:
                BuddyList.setTouchingLetter(this.list, false);
                break;
            case 3:
                // contactItems keeps its identity; only its contents are swapped for the sorted
                // ones before the adapter is told.
                this.list.contactItems.clear();
                this.list.contactItems.addAll(this.list.sortedContactItems);
                BuddyList.getSectionAdapter(this.list).notifyDataSetChanged();
                // Visibility 0 is View.VISIBLE; the total_buddy text is formatted with the count,
                // e.g. 25 items gives total_buddy with 25, and parsed as HTML for the hint.
                if (BuddyList.getBuddyListView(this.list).getVisibility() == 0) {
                    Spanned spanned = Html.fromHtml(this.list.getString(R.string.total_buddy, new Object[]{Integer.valueOf(this.list.contactItems.size())}));
                    BuddyList.getSearchEdit(this.list).setHint(spanned);
                    break;
                }
                break;
            case 4:
                this.list.contactItems.clear();
                this.list.contactItems.addAll(this.list.sortedContactItems);
                BuddyList.getSectionAdapter(this.list).notifyDataSetChanged();
                break;
            case 5:
                this.list.contactItems.clear();
                this.list.contactItems.addAll(this.list.sortedContactItems);
                BuddyList.getSectionAdapter(this.list).notifyDataSetChanged();
                // Counter 20003 receives the current number of items.
                StatReporter.updateStatCounter(20003, this.list.contactItems.size());
                if (BuddyList.getBuddyListView(this.list).getVisibility() == 0) {
                    String subtitle = this.list.getString(R.string.total_buddy, new Object[]{Integer.valueOf(this.list.contactItems.size())});
                    Spanned spanned2 = Html.fromHtml(subtitle);
                    BuddyList.getSearchEdit(this.list).setHint(spanned2);
                }
                // The search list is rebuilt after contactItems and the hint have been updated.
                BuddyList.buildSearchList(this.list, this.list);
                break;
        }
        // Codes other than 1 to 5 change nothing here and only reach the base Handler.
        super.handleMessage(msg);
    }
}
