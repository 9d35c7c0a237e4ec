/*
 * Click listener whose onClick body is empty; setting it on a view makes the view clickable
 * without triggering any action.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class NoOpClickListener2 implements View.OnClickListener {

	final SingleChatDetail detail;

	public NoOpClickListener2(SingleChatDetail detail) {
		this.detail = detail;
	}

	@Override
	public void onClick(View pV) {
	}
}
