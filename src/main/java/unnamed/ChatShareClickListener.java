/*
 * On click, increments statistics counter 10006 and then dials the chat's phone number through
 * Utils.dialPhone, using the chat screen as the context.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatShareClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public ChatShareClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
		StatReporter.increaseStatCounter(10006);
		Utils.dialPhone(detail, SingleChatDetail.getPhoneNumber(detail));
	}
}
