/*
 * Closes the new-chat picker after either returning the chosen buddies or opening a one-to-one
 * chat. With nothing selected the result is 0 (RESULT_CANCELED). In group mode, or with more than
 * one pick, the result is -1 (RESULT_OK) with an int array of buddy ids in the same order as the
 * selection list.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;
import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ConfirmChatClickListener implements View.OnClickListener {
    final CreateNewChat activity;

    public ConfirmChatClickListener(CreateNewChat activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CreateNewChat.getSelectedBuddies(activity).size() == 0) {
            activity.setResult(0);
        } else if (CreateNewChat.groupChatType.equalsIgnoreCase(CreateNewChat
                .getChatMode(activity))
                || CreateNewChat.getSelectedBuddies(activity).size() > 1) {
            int[] buddyIds = new int[CreateNewChat.getSelectedBuddies(activity).size()];
            for (int i = 0; i < buddyIds.length; i++) {
                buddyIds[i] = CreateNewChat.getSelectedBuddies(activity).get(i).id;
            }
            Intent i = new Intent();
            i.putExtra("buddyIds", buddyIds);
            activity.setResult(-1, i);
        } else {
            // A single buddy in single mode opens the chat directly instead of returning a result.
            // If getBuddy returns null, the picker just closes.
            if (BgService.client
                    .getBuddy(CreateNewChat.getFirstSearchKey(activity)) != null) {
                // Opens the single-chat screen for this buddy; this path sets no result of its own
                // before the picker finishes.
                Intent i = new Intent(activity, SingleChatDetail.class);
                i.putExtra("com.qihoo360.gaoyaguo.extra.phonenumber", CreateNewChat.getSecondSearchKey(activity));
                activity.startActivity(i);
            }
        }
        // Every branch ends here, after its result or its chat start has been set up.
        activity.finish();
    }
}
