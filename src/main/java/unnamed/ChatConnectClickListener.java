/*
 * Handles a tap on the chat tab's connection status: when the connection is switched off it shows
 * the message mode dialog, otherwise it acts on the state the tab has stored.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.mainscreen.ChatTabBase;

public class ChatConnectClickListener implements android.view.View.OnClickListener {
    final ChatTabBase chatTab;

    public ChatConnectClickListener(ChatTabBase chatTab) {
        this.chatTab = chatTab;
    }

    @Override
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(chatTab)) {
            AppEnv.showMessageModeDialog(chatTab);
        } else {
            // In state 1 with the network up, it shows a starting-to-connect toast and broadcasts
            // the login action; with no network it only shows the offline warning. State 2 only
            // shows a connecting-in-progress toast, and any other state does nothing.
            switch (ChatTabBase.getState(chatTab)) {
            case 1:
                if (!Utils.isNetworkConnected(chatTab)) {
                    Toast.makeText(chatTab,
                            chatTab.getResources().getString(R.string.warn_offline),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Intent loginIntent = new Intent("com.qihoo360.gaoyaguo.message.login");
                    Toast.makeText(chatTab, "开始连接...", Toast.LENGTH_SHORT).show();
                    chatTab.sendBroadcast(loginIntent);
                }
                break;
            case 2:
                Toast.makeText(chatTab, "正在连接中...", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }
}
