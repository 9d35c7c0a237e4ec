/*
 * Caches the views of one row in the new-chat contact list, so CreateNewChatAdapter can rebind a
 * recycled row without repeating the findViewById lookups.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class ContactViewHolder3 {
	final CreateNewChat chat;

	public TextView headerText;
	public LoadRequest photoHolder;
	public TextView nameText;
	public TextView descText;
	public View headerView;
	public CheckBox checkBox;
	public ImageView indicator;
	public ImageView onOffIcon;

	ContactViewHolder3(CreateNewChat chat) {
		this.chat = chat;
	}
}
