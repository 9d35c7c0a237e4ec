/*
 * On click, increments statistics counter 10002 and then opens the chat screen's more dialog, so
 * the counter is updated before the dialog appears.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatRetryClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public ChatRetryClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
		StatReporter.increaseStatCounter(10002);
		SingleChatDetail.invokeShowMoreDialog(detail);
	}
}
