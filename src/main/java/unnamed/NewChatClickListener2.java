/*
 * On click, starts the create-new-chat screen from the chat screen for a result under request code
 * 1, which the chat screen's onActivityResult receives.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class NewChatClickListener2 implements View.OnClickListener {

	final SingleChatDetail detail;

	public NewChatClickListener2(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		Intent it = new Intent(detail, CreateNewChat.class);
		detail.startActivityForResult(it, 1);
	}
}
