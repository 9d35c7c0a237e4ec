/*
 * Builds the long-press menu for a buddy row: it copies the pressed row's phone number, account
 * name and buddy id onto the buddy list, then adds three items in group 1.
 */
package unnamed;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.BuddyList;

public class BuddyListContextMenuListener implements View.OnCreateContextMenuListener {

    final BuddyList list;

    public BuddyListContextMenuListener(BuddyList buddyList) {
        this.list = buddyList;
    }

    @Override // android.view.View.OnCreateContextMenuListener
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            // A menu raised outside an AdapterView carries another info type; that case is logged
            // and gets no items.
            info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            Utils.doNothing("BuddyList", "bad menuInfo");
            return;
        }
        // Every row must carry a BuddyViewHolder2 as its tag, or this cast throws.
        BuddyViewHolder2 vh = (BuddyViewHolder2) info.targetView.getTag();
        BuddyList.setLongClickPhoneNumber(this.list, vh.phoneNumber);
        BuddyList.setLongClickAccountName(this.list, vh.avatar.accountName);
        // The buddy id comes from the avatar's flags field.
        BuddyList.setLongClickBuddyId(this.list, vh.avatar.flags);
        // Item ids 2, 0 and 1 mark send message, detail and delete; all share order 0.
        menu.add(1, 2, 0, R.string.menu_sendTextMessage);
        menu.add(1, 0, 0, R.string.see_buddy_detail);
        menu.add(1, 1, 0, R.string.delete_buddy);
    }
}
