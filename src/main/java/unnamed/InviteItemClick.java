/*
 * Invite-mode item listener: it looks up the clicked row's number and opens a ConfirmDialog built
 * with 7, whose dismiss listener sends the invite if confirmed. The picker closes immediately.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

class InviteItemClick implements AdapterView.OnItemClickListener {
	final ConfirmDialog2 dialog;
	final List list;

	InviteItemClick(final ConfirmDialog2 dialog, final List list) {
		this.dialog = dialog;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map map = (Map) list.get(position);
		String number = (String) map.get("number");
		ConfirmDialog dialog1 = new ConfirmDialog(dialog.context, 7);
		dialog1.setOnDismissListener(new InviteDismissListener(this, number));
		dialog1.show();
		dialog.dismiss();
	}
}
