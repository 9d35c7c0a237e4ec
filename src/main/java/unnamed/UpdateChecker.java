/*
 * Asks the update server whether a newer client exists for the stored account and turns the JSON
 * reply into an UpdateInfo. The request goes through one HttpClient2, which cancelCheck can
 * interrupt while checkUpdate is blocked.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker{
	final String			logTag	= "UpdateHelper";
	private Context			context		= null;
	private HttpClient2	requester	= null;

	public UpdateChecker(Context context){
		this.context = context;
		this.requester = new HttpClient2();
	}

	/**
	 * Returns null when there is no response, the body is empty, result is zero or negative, or
	 * parsing throws JSONException. Otherwise it fills in all three fields.
	 */
	public UpdateInfo checkUpdate(){
		MessageRecord2 accountInfo = AccountPrefs.getInstance(context).getAccountInfo();
		// The account values are URL-encoded so that characters such as & or spaces cannot break
		// the query string.
		String urlString = "http://updates.example/checkup/android?jid="
				+ Uri.encode(accountInfo.getAccount()) + "&pwd=" + Uri.encode(accountInfo.getNickname())
				+ "&plat=android&client=android";
		byte[] re = requester.request(urlString, 2, null);
		UpdateInfo appUpdateInfo = null;
		if (re != null){
			String retString = new String(re);
			Utils.doNothing(logTag,
					"checkUpdate ----------------------- retString is :" + retString);
			if (!TextUtils.isEmpty(retString)){
				try{
					JSONObject retObj = new JSONObject(retString);
					// The result must be a JSON integer. For example, {"result":1,"data":"{...}"}
					// goes on to parse, while {"result":0} leaves the return value null.
					int result = (Integer) retObj.get("result");
					if (result > 0){
						appUpdateInfo = new UpdateInfo();
						// data holds the update details as a JSON string, so it is parsed a second
						// time.
						String data = retObj.getString("data");
						JSONObject updateinfo = new JSONObject(data);
						appUpdateInfo.version = updateinfo.getString("v");
						appUpdateInfo.tips = updateinfo.getString("tips");
						appUpdateInfo.url = updateinfo.getString("url");
					}
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}
		return appUpdateInfo;
	}

	public void cancelCheck(){
		if (requester != null){
			requester.cancel();
		}
	}
}
