package unnamed;

import android.view.View;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class AddByUsernameClickListener2 implements View.OnClickListener {

	public AddByUsernameClickListener2(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(View view) {
		int dialogId = R.id.dialog_add_by_username;
		this.activity.showDialog(dialogId);
	}

	final AddBuddyActivity activity;
}
