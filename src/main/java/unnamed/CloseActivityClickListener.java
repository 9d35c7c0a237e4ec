/*
 * Click handler that calls finish on the forwarding activity it was built with, closing that
 * screen.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class CloseActivityClickListener implements View.OnClickListener {
	final MessageForwardActivity activity;

	public CloseActivityClickListener(MessageForwardActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
