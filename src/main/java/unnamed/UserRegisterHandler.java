/*
 * Handles registration outcomes on the handler's thread. A what of -1 shows a connection-failure
 * toast; a what of 1 carries a ResponseData, shows its description, and on success stores the
 * session credentials and finishes the activity. A null payload or any other what does nothing.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.addressbook.backup.UserRegisterActivity;

/**
 * activity Handler，用于响应后台线程消息。
 * 
 *
 */
public class UserRegisterHandler extends Handler {

	final UserRegisterActivity activity;
	
	public UserRegisterHandler(final UserRegisterActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case -1:
			Toast.makeText(activity,	R.string.connect_server_failed, Toast.LENGTH_SHORT).show();
			break;

		case 1:

			ResponseData responseData = (ResponseData) msg.obj;
			if (responseData != null) {
				// A positive retcode counts as an error: the description is shown and handling
				// stops; zero or negative continues as success.
				if (responseData.getRetcode() > 0) {// 错误信息，给出提示
					Toast.makeText(activity, responseData.getDesc(),Toast.LENGTH_SHORT).show();
					break;
				}

				Toast.makeText(activity, responseData.getDesc(),Toast.LENGTH_SHORT).show();
				
				// Builds the session entry from the phone number and password read from the
				// activity now, marks it flagged, and saves it before the activity finishes.
				SessionHolder.config = new ContactEntry(1, 
						UserRegisterActivity.getPhoneNumber(activity), 
						UserRegisterActivity.getPassword(activity));
				
				SessionHolder.config.setFlagged(true);
				//保存登录信息
				ProtocolUtils.saveLogonCredentials(activity, SessionHolder.config);
				
				UserRegisterActivity.finishWithOk(activity);
			}
			break;
        default:
            break;
		}
	}

	
}
