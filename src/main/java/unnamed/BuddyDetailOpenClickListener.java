/*
 * Click handler that starts the buddy detail screen for a result, passing the current chat's phone
 * number in the local_buddy_phone_number extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class BuddyDetailOpenClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public BuddyDetailOpenClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
		Intent pIntent = new Intent(detail, BuddyDetail.class);
		pIntent.putExtra("local_buddy_phone_number",
				SingleChatDetail.getPhoneNumber(detail));
		// The chat screen sees request code 2 in onActivityResult for this launch.
		detail.startActivityForResult(pIntent, 2);
	}
}
