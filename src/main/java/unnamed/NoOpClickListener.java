package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class NoOpClickListener implements DialogInterface.OnClickListener {

	public NoOpClickListener(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
	
	final AddBuddyActivity activity;
}
