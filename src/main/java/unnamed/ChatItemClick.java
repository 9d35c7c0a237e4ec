/*
 * Item listener for chat mode: it takes the clicked row's "number" and passes it as the
 * phone-number extra to SingleChatDetail. The intent is built against dialog.context with
 * FLAG_ACTIVITY_NEW_TASK set, but it is started through dialog.activity. The picker is dismissed
 * afterwards.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

import java.util.List;
import java.util.Map;

class ChatItemClick implements AdapterView.OnItemClickListener {
	final ConfirmDialog2 dialog;
	final List list;

	ChatItemClick(final ConfirmDialog2 dialog, final List list) {
		this.dialog = dialog;
		this.list = list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Map map = (Map) list.get(position);
		String number = (String) map.get("number");
		Intent intent1 = new Intent(dialog.context, SingleChatDetail.class);
		intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent1.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", number);
		dialog.activity.startActivity(intent1);
		dialog.dismiss();
	}
}
