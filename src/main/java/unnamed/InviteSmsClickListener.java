/*
 * On click, shows a confirmation dialog built with type 7 and hands its result to an
 * InviteSmsDismissListener, which sends the invite SMS if the user confirmed.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class InviteSmsClickListener implements View.OnClickListener {

	final SingleChatDetail detail;

	public InviteSmsClickListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View v) {
		ConfirmDialog dialog = new ConfirmDialog(detail, 7);
		dialog.setOnDismissListener(new InviteSmsDismissListener(this));
		dialog.show();
	}
}
