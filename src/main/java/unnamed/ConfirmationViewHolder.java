/*
 * Caches one request row's views and its photo LoadRequest. BuddyConfirmationAdapter can then
 * rebind a recycled row without repeating the findViewById lookups.
 */
package unnamed;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

public class ConfirmationViewHolder {
	final BuddySubscribeConfirmation confirmation;
    ConfirmationViewHolder(BuddySubscribeConfirmation aConfirmation) {
		confirmation = aConfirmation;
	}
	TextView descText;
    ImageView photo;
    Button acceptButton;

	Button rejectButton;
	TextView nameText;
	TextView numberText;
    LoadRequest photoHolder;

}
