package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.buddy.AddBuddyActivity;

public class InviteClickListener implements View.OnClickListener {

	public InviteClickListener(AddBuddyActivity addBuddyActivity) {
		this.activity = addBuddyActivity;
	}

	@Override
	public void onClick(final View view) {
		final int selectedNumbersSizes = AddBuddyActivity.getSelectedNumbers(this.activity).size();
		if (selectedNumbersSizes > 0) {
			StatReporter.increaseStatCounter(20004);
		}
		if (selectedNumbersSizes == 0) {
			Toast.makeText(this.activity, R.string.invite_buddy_no_selected, Toast.LENGTH_SHORT).show();
		} else {
			Activity parent;
			// The dialog is attached to the parent activity when there is one, and to this
			// activity otherwise. The same activity is passed to the dismiss listener, which uses
			// it for its toasts and SIM check.
			if (this.activity.getParent() == null) {
				parent = this.activity;
			} else {
				parent = this.activity.getParent();
			}

			final ConfirmDialog dialog = new ConfirmDialog(parent, 7);
			InviteDismissListener2 dismissListener = new InviteDismissListener2(this, parent);
			dialog.setOnDismissListener(dismissListener);
			dialog.show();
		}
	}

	final AddBuddyActivity activity;
}
