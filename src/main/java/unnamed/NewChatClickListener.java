/*
 * Starts the new-chat picker for a result with request code 1, so the chosen buddies come back to
 * the chat tab's onActivityResult under that code.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.mainscreen.ChatTabBase;
import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class NewChatClickListener implements android.view.View.OnClickListener {
    final ChatTabBase chatTab;

    public NewChatClickListener(ChatTabBase chatTab) {
        this.chatTab = chatTab;
    }

    @Override
    public void onClick(View v) {
        Intent intent = CreateNewChat.createIntent(chatTab, CreateNewChat.chatType, 10, null);
        chatTab.startActivityForResult(intent, 1);
    }
}
