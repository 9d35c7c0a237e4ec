/*
 * Holds the views of one buddylist_item row so SmartContactsAdapter3 can rebind a recycled row
 * without looking its views up again.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class ContactViewHolder2 {

    ImageView photo;

    TextView headerText;

    public TextView nameText;

    public TextView numberText;

    public CheckBox checkBox;

    View header;

    final AddBuddyActivity activity;

    ContactViewHolder2(AddBuddyActivity activity) {
        this.activity = activity;
    }
}
