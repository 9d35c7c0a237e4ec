package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class CloseClickListener implements View.OnClickListener {

	public CloseClickListener(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();		
	}

	final AddBuddyActivity activity;
}
