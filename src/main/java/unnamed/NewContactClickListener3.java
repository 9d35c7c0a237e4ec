/*
 * On click, opens the new-contact screen and passes the chat's phone number as an extra; it is
 * started with startActivity, so no result comes back.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.addressbook.ui.NewContactActivity;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class NewContactClickListener3 implements View.OnClickListener {

	final SingleChatDetail detail;

	public NewContactClickListener3(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		Intent pIntent = new Intent(detail, NewContactActivity.class);
		pIntent.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber",
				SingleChatDetail.getPhoneNumber(detail));
		detail.startActivity(pIntent);
	}
}
