/*
 * Builds the long-press context menu for a message in the chat list. It reads the pressed row from
 * the adapter's cursor, turns it into a record with ChatDataStore.readMessage, and adds items by
 * message type. Types 1 and 3 get copy and forward; type 2 gets play or stop when its file record
 * has type 1. Every row that is found also gets a delete item.
 */
package unnamed;

import android.database.Cursor;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class MessageContextMenuListener implements
		View.OnCreateContextMenuListener {

	final SingleChatDetail detail;

	public MessageContextMenuListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			// Any other menu-info type fails the cast; the failure goes to Utils.doNothing and the
			// menu stays empty.
			info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		} catch (ClassCastException e) {
			Utils.doNothing("SingleChatDetail", e.toString());
			return;
		}

		Cursor cursor = SingleChatDetail.getMessageAdapter(detail).getCursor();
		cursor.moveToPosition(info.position);
		// The result of moveToPosition is ignored; this position check is what guards reading the
		// row.
		if (cursor.getPosition() > -1) {
			MessageRecord msgRecord = ChatDataStore.readMessage(cursor);
			if ((1 == msgRecord.type)
					|| (3 == msgRecord.type)) {
				menu.add(Menu.FIRST,
						3,
						0,
						R.string.copy_content);
				menu.add(Menu.FIRST,
						1,
						0,
						R.string.forward_to);
			} else if (2 == msgRecord.type) {
				FileRecord record = ChatDataStore.getFileByMessageId(
						detail.getContentResolver(), msgRecord.id);
				if (record != null && record.type == 1) {
					// Both receive types show the same play or stop choice, but receive type 1
					// also needs a non-empty file path; status 1 selects stop, and any other
					// status selects play.
					if (msgRecord.receivedType == 2) {
						if (msgRecord.status == 1) {
							menu.add(Menu.FIRST,
									2,
									0,
									R.string.stop_voice);
						} else {
							menu.add(Menu.FIRST,
									2,
									0,
									R.string.play_voice);
						}
					} else if (msgRecord.receivedType == 1
							&& !TextUtils.isEmpty(record.path)) {
						if (msgRecord.status == 1) {
							menu.add(Menu.FIRST,
									2,
									0,
									R.string.stop_voice);
						} else {
							menu.add(Menu.FIRST,
									2,
									0,
									R.string.play_voice);
						}
					}
				}
			}

			MenuItem delete = menu.add(Menu.FIRST,
					0, 0,
					R.string.delete_title);
			// For type 2 messages with outgoing status 1, the delete item stays visible but is
			// disabled.
			if (2 == msgRecord.type) {
				if (msgRecord.outgoingStatus == 1) {
					delete.setEnabled(false);
				}
			}
		}
	}
}
