/*
 * Click handler that passes the click to the chat screen's invokeLaunchCamera and keeps no state
 * of its own.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatActionClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public ChatActionClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
		SingleChatDetail.invokeLaunchCamera(detail);
	}
}
