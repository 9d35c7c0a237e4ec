/*
 * Handles two message codes on the activity's thread. Code 1 hides the activity's tip view, and
 * code 2 clears its waiting-for-search flag. Any other code only reaches the base handler.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class AddBuddyHandler extends Handler {

	public AddBuddyHandler(final AddBuddyActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(final Message message) {
		switch (message.what) {
		case 1:
			AddBuddyActivity.getTipView(this.activity).setVisibility(View.GONE);
			break;
		case 2:
			AddBuddyActivity.setIsWaitingForSearch(this.activity, false);
			break;
		default:
			break;
		}
		super.handleMessage(message);
	}

	final AddBuddyActivity activity;
}
