/*
 * Click handler that asks the chat screen to send the text message through invokeSendTextMessage;
 * it holds only the screen reference.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatEditClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public ChatEditClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		SingleChatDetail.invokeSendTextMessage(detail);
	}
}
