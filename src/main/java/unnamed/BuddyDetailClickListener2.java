/*
 * When the view is clicked, opens the buddy detail screen for the chat's phone number and waits
 * for a result under request code 2.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class BuddyDetailClickListener2 implements View.OnClickListener {

	final SingleChatDetail detail;

	public BuddyDetailClickListener2(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		// The chat screen is both the context for the intent and the activity whose
		// onActivityResult receives the result.
		Intent intent = new Intent(detail, BuddyDetail.class);
		intent.putExtra("local_buddy_phone_number",
				SingleChatDetail.getPhoneNumber(detail));
		detail.startActivityForResult(intent,
				2);
	}
}
