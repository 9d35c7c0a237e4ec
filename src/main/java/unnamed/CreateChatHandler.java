/*
 * Main-thread handler for the picker's UI resets: message 1 hides the overlay view and message 2
 * clears the letter-touching flag; other codes are ignored before the base handler runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class CreateChatHandler extends Handler {
    final CreateNewChat activity;

    public CreateChatHandler(CreateNewChat activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            CreateNewChat.getOverlayView(activity).setVisibility(View.GONE);
            break;

        case 2:
            CreateNewChat.setLetterTouching(activity, false);
            break;

        default:
            break;
        }
        super.handleMessage(msg);
    }
}
