package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class AddByNameClickListener implements DialogInterface.OnClickListener {

	public AddByNameClickListener(AddBuddyActivity addBuddyActivity, EditText username) {
		this.activity = addBuddyActivity;
		this.input = username;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The text is not trimmed, so input made only of spaces passes the emptiness check and is
		// sent as the name.
		final String name = this.input.getText().toString();
		if (!(TextUtils.isEmpty((CharSequence) name))) {
			AddBuddyActivity.startAddBuddyTask(activity, name);
		}
	}

	final EditText input;
	final AddBuddyActivity activity;
}
