/*
 * Tag attached to a request row's name view, recording its list position and an account string.
 */
package unnamed;

import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

public class ConfirmationItemTag {
	final BuddySubscribeConfirmation confirmation;
    ConfirmationItemTag(BuddySubscribeConfirmation aConfirmation) {
		confirmation = aConfirmation;
	}
	int position;
    String username;
}
