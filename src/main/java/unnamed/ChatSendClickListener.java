/*
 * Click handler that has the chat screen launch its image picker through invokeLaunchImagePicker;
 * a click does nothing else.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ChatSendClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public ChatSendClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
		SingleChatDetail.invokeLaunchImagePicker(detail);
	}
}
