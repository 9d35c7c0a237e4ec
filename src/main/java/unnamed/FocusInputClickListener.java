package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class FocusInputClickListener implements View.OnClickListener {

	public FocusInputClickListener(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(final View view) {
		if (!AddBuddyActivity.getSearchEdit(this.activity).isFocusable()) {
			AddBuddyActivity.getSearchEdit(this.activity).setFocusable(true);
			AddBuddyActivity.getSearchEdit(this.activity).setFocusableInTouchMode(true);
			AddBuddyActivity.getSearchEdit(this.activity).requestFocus();
		}
		// The keyboard request runs on every click, including clicks after the field has already
		// become focusable.
		AddBuddyActivity.getInputMethodManager(this.activity).showSoftInput(
				AddBuddyActivity.getSearchEdit(this.activity), 2);
	}

	final AddBuddyActivity activity;
}
