/*
 * Handler that updates the forwarding activity's views through its static accessors, running on
 * the thread whose Looper it was created on, so senders on other threads can post these UI changes
 * to it.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo360.kouxin.ui.MessageForwardActivity;

/**
 * 消息转发页面的Handler
 */
public class MessageForwardHandler extends Handler {
	private static final int HIDE_PROGRESS = 1;
	private static final int SHOW_SHARE_TO_SINA_DIALOG = 2;
	
	final MessageForwardActivity activity;

	public MessageForwardHandler(MessageForwardActivity a) {
		activity = a;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
			case HIDE_PROGRESS:
				MessageForwardActivity.getProgressView(activity).setVisibility(View.GONE);
				break;
			// Code 2 passes false to setShareDialogVisible; any other code changes nothing before
			// the base handler runs.
			case SHOW_SHARE_TO_SINA_DIALOG:
				MessageForwardActivity.setShareDialogVisible(activity, false);
				break;
			default:
				break;
		}
		super.handleMessage(msg);
	}
}
