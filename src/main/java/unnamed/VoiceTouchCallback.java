/*
 * Callback for the connection-off warning shown on a voice press. Confirming resets AppEnv to
 * defaults and sets message mode 1 if the chat has a display name, otherwise mode 2; cancelling
 * does nothing.
 */
package unnamed;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

class VoiceTouchCallback extends DialogCallback {

	final VoiceTouchListener outer;

	VoiceTouchCallback(VoiceTouchListener outer) {
		this.outer = outer;
	}

	@Override
	public void onConfirm() {
		AppEnv.resetToDefaults(outer.detail);
		if (SingleChatDetail.getHasDisplayName(outer.detail)) {
			SingleChatDetail.setMessageMode(outer.detail, 1);
		} else {
			SingleChatDetail.setMessageMode(outer.detail, 2);
		}
	}

	@Override
	public void onCancel() {}
}
