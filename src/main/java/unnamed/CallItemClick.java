/*
 * Item listener for the number list: it reads the "number" entry from the clicked row's map,
 * starts a direct ACTION_CALL to that number through the dialog's activity, and then closes the
 * dialog.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;
import java.util.Map;

class CallItemClick implements AdapterView.OnItemClickListener {
	final ConfirmDialog2 dialog;
	final List list;

	CallItemClick(final ConfirmDialog2 d, final List list) {
		this.dialog = d;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map map = (Map) list.get(position);
		String number = (String) map.get("number");
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				number, null));
		dialog.activity.startActivity(intent);
		dialog.dismiss();
	}
}
