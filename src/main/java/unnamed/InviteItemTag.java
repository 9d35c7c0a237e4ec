/*
 * Tag on an invite row's name view holding its list position.
 */
package unnamed;

import com.qihoo360.kouxin.ui.buddy.InviteWeiboBuddy;

public class InviteItemTag {
	final InviteWeiboBuddy buddy;
    InviteItemTag(InviteWeiboBuddy aBuddy) {
		this.buddy = aBuddy;
	}
	int position;
}
