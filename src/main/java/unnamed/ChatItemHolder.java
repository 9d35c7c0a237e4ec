package unnamed;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;
import com.qihoo360.kouxin.ui.view.DrawImageView;

/**
 * Holds the views of one chat list row so they are looked up once and then reused. Its public
 * fields are filled in by the code that builds the row. They cover the sender's avatar, name and
 * status, text and image bodies, voice playback with its duration, file name and size, and the
 * time label.
 */
public class ChatItemHolder {

	/**
	 * The chat screen this holder was created for.
	 */
	final SingleChatDetail detail;

	public ChatItemHolder(SingleChatDetail singleChatDetail) {
		detail = singleChatDetail;
	}

	public FrameLayout rootLayout;

	public ImageView avatar;

	public TextView nameText;

	public TextView statusText;

	public LinearLayout contentLayout;

	public TextView messageText;

	public DrawImageView image;

	public LinearLayout voiceLayout;

	public ImageView statusIcon;

	public TextView durationText;

	public LinearLayout fileLayout;

	public ImageView fileIcon;

	public TextView fileName;

	public TextView fileSize;

	public TextView timeText;
}
