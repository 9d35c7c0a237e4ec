/*
 * Runs UI commands for a chat container on the looper it is given, chosen by the message's what
 * code: 1 sets the visibility of the container's image/voice area to arg1, and 2 hides the soft
 * keyboard attached to the container's window. Any other code is ignored.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;

import com.qihoo360.kouxin.ui.view.ChatContainer;

public class ChatContainerHandler extends Handler {

	final ChatContainer container;

	public ChatContainerHandler(ChatContainer container, Looper looper) {
		super(looper);
		this.container = container;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1: {
			// arg1 is passed straight to setVisibility, so the sender must put a View visibility
			// constant in it, such as View.VISIBLE or View.GONE.
			ChatContainer.getImageVoiceContainer(container).setVisibility(msg.arg1);
			break;
		}

		case 2: {
			((InputMethodManager) container.getContext().getSystemService(
					Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(container.getWindowToken(), 0);
			break;
		}
		}
	}
}
