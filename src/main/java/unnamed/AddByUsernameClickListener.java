/*
 * Click handler that asks the forwarding activity to show its add-by-username dialog, passing
 * showDialog that dialog's resource id.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.MessageForwardActivity;

public class AddByUsernameClickListener implements View.OnClickListener {
	final MessageForwardActivity activity;

	public AddByUsernameClickListener(MessageForwardActivity a) {
		activity = a;
	}
	@Override
	public void onClick(View v) {
		activity.showDialog(R.id.dialog_add_by_username);
	}

}
