/*
 * When the smiley picker closes, appends the chosen smiley text to the chat input field; an empty
 * or null choice leaves the input unchanged.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class DialogResultListener implements DialogInterface.OnDismissListener {

	final SingleChatDetail detail;

	public DialogResultListener(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The cast requires this listener to be set on a SmileyPickerDialog; any other dialog type
		// throws ClassCastException.
		String emo = ((SmileyPickerDialog) dialog).selectedSmiley;
		if (!TextUtils.isEmpty(emo)) {
			SingleChatDetail.getInputEdit(detail).getText().append(emo);
		}
		dialog.dismiss();
	}
}
