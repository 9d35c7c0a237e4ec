package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class ClearInputClickListener implements View.OnClickListener {


	public ClearInputClickListener(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(final View view) {
		if (AddBuddyActivity.getSearchEdit(this.activity) != null) {
			AddBuddyActivity.getSearchEdit(this.activity).getText().clear();
		}
	}
	
	final AddBuddyActivity activity;
}
