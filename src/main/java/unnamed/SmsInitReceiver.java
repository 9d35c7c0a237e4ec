/*
 * Shows the ChatList SMS-init view when the broadcast's boolean extra is true and hides it
 * otherwise (a missing extra counts as false), then logs the resulting visibility.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.qihoo360.kouxin.ui.singlechat.ChatList;

public class SmsInitReceiver extends BroadcastReceiver {

	
	final ChatList chatList;

	public SmsInitReceiver(ChatList chatList2) {
		chatList = chatList2;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean doing = intent.getBooleanExtra("com.qihoo360.gaoyaguo.extra.init_sms_doing", false);
		if (doing) {
			ChatList.getInitSmsView(chatList).setVisibility(View.VISIBLE);
		} else {
			ChatList.getInitSmsView(chatList).setVisibility(View.GONE);
		}
		Utils.doNothing("ChatList","onReceive ----------------------- getVisibility:"+ChatList.getInitSmsView(chatList).getVisibility());
	}

}
