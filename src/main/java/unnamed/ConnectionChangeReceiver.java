/*
 * Keeps the chat tab's title and status line in step with connection-change and logout broadcasts.
 * Every broadcast first refreshes the title with the saved nickname, or with empty text when none
 * is set. For a connection change, a switched-off connection forces the offline text. Otherwise
 * the state code from the extra is applied only when the live client agrees with it, and the code
 * is then stored on the tab, where the connect button reads it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.mainscreen.ChatTabBase;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    final ChatTabBase chatTab;

    public ConnectionChangeReceiver(ChatTabBase chatTab) {
        this.chatTab = chatTab;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String n = AccountPrefs.getInstance(chatTab).getNickName();
        if (TextUtils.isEmpty(n))
            n = "";
        ChatTabBase.getTitleView(chatTab).setText(n);
        if (intent.getAction().equals("com.qihoo360.gaoyaguo.connectionchange")) {
            // A missing state extra is read as 0.
            int connState = intent.getIntExtra("com.qihoo360.gaoyaguo.extra.connectionstate", 0);
            if (AppEnv.isConnectionTurnedOff(chatTab)) {
                ChatTabBase.getStatusView(chatTab).setText(ChatTabBase.getOfflineText(chatTab));
                return;
            }
            // Each code is checked against the client: 0 applies only if it is connected and
            // logged in, 1 and 3 only if it is not, and 2 only once the background service is
            // initialized. A rejected code changes neither the text nor the stored state, and code
            // 3 shows the notice dialog instead of setting any text.
            switch (connState) {
            case 0:
                if (BgService.client.isConnected() && BgService.client.isLoggedIn()) {
                    ChatTabBase.getStatusView(chatTab).setText(ChatTabBase.getOnlineText(chatTab));
                    ChatTabBase.setState(chatTab, connState);
                }
                break;
            case 1:
                if (!BgService.client.isConnected() || !BgService.client.isLoggedIn()) {
                    ChatTabBase.getStatusView(chatTab).setText(ChatTabBase.getOfflineHintText(chatTab));
                    ChatTabBase.setState(chatTab, connState);
                }
                break;
            case 2:
                if (BgService.initialized) {
                    ChatTabBase.getStatusView(chatTab).setText(ChatTabBase.getConnectingText(chatTab));
                    ChatTabBase.setState(chatTab, connState);
                }
                break;
            case 3:
                if (!BgService.client.isConnected() || !BgService.client.isLoggedIn()) {
                    AppEnv.showNoticeDialog(chatTab);
                    ChatTabBase.setState(chatTab, connState);
                }
                break;
            default:
                break;
            }
        }
        // Logout changes only the status text, not the stored state.
        if (intent.getAction().equals("com.qihoo360.gaoyaguo.message.logout")) {
            ChatTabBase.getStatusView(chatTab).setText(ChatTabBase.getOfflineText(chatTab));
        }
    }
}
