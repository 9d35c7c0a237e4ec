/*
 * Sends the text typed in the feedback screen as a chat message to one randomly chosen recipient.
 * Before sending it checks, in order, that the in-app connection is not switched off, that a
 * network is available, and that the trimmed text is non-empty and at most 2048 characters. A
 * successful send clears the input; a failed one keeps it so it can be sent again.
 */
package unnamed;

import org.jivesoftware.smack.Chat;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingFeedback;

public class FeedbackSubmitListener implements View.OnClickListener {
    final SettingFeedback feedback;

    public FeedbackSubmitListener(SettingFeedback feedback) {
        this.feedback = feedback;
    }

    @Override
    public void onClick(View v) {
        if (AppEnv.isConnectionTurnedOff(feedback)) {
            AppEnv.showMessageModeDialog(feedback);
        } else if (!Utils.isNetworkConnected(feedback.getApplicationContext())) {
            Toast.makeText(feedback.getApplicationContext(),
                    R.string.err_no_network, Toast.LENGTH_SHORT).show();
        } else {
            String content = SettingFeedback.getSuggestionInput(feedback).getText()
                    .toString().trim();
            if (!TextUtils.isEmpty(content)) {
                if (content.length() > 2048){
                    Toast.makeText(feedback, "最多输入2048个字符.", Toast.LENGTH_LONG).show();
                    return;
                }
                // The index bounds are 0 and the recipient count minus 1; with three recipients
                // the call is randomInt(0, 2).
                int randomNumIndex = Utils.randomInt(0,
                        SettingFeedback.getRecipients(feedback).length - 1);
                Chat cs = SettingFeedback.getService(feedback).createChat(
                        SettingFeedback.getRecipients(feedback)[randomNumIndex]);
                SmackManager s = SettingFeedback.getService(feedback);
                // The boolean result decides which toast is shown and whether the input is
                // cleared.
                boolean result = s.sendChatText(cs, content);
                if (result) {
                    Toast.makeText(feedback, "已发出，谢谢您！", Toast.LENGTH_LONG)
                            .show();
                    SettingFeedback.getSuggestionInput(feedback).getText().clear();
                } else {
                    Toast.makeText(feedback, "发送失败！", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(feedback, "您还没输入呢", Toast.LENGTH_LONG).show();
            }
        }
    }
}
