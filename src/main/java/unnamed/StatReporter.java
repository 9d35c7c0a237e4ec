package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.qihoo360.kouxin.service.BgService;

public class StatReporter {

	private static String statUrl = "http://stats.example/kx_stat.php";
	private static String jid;
	private static String deviceModel;
	private static int firmwareVersion;
	private static String kouxinVersion;
	public static ConcurrentHashMap<Integer, Integer> statCounters = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * constant to extract segments of this Device's Statistical data
	 */
	private final static int[] statKeys = { 10001, 10002, 10003, 10004, 10005,
			10006, 10007,

			20001, 20003, 20004, 20005, 20006, 20007,

			30001, 30002,

			40001, 40002 };

	/*
	 * Fields for statistics data
	 */
	private static int startTime = 0; // individual statistics start at this
										// time. unix timestamp
	private static int sessionId = 0; // the No. of this Statistics
	private static String fieldSeparator = "|";

	/**
	 * initialize the Statistics Data: every counter is set to 0
	 */
	public static void initStatCounters() {
		for (int i = 0, size = statKeys.length; i < size; i++) {
			statCounters.put(statKeys[i], 0);
		}
	}

	/**
	 * Set Session Id, the No. of this Statistics
	 * 
	 * @param SessionId
	 */
	public static void setSessionId(int SessionId) {
		sessionId = SessionId;
	}

	public static void updateStatCounter(int key, int value) {
		if (statCounters == null || statCounters.isEmpty()) {
			return;
		}
		statCounters.replace(key, value);
	}

	/**
	 * reset statistics & set the given time as the starttime
	 */
	public static void resetStatistics(Context context, int iStartTime) {
		Utils.doNothing("STAT", "resetStatistics");
		initStatCounters();
		startTime = iStartTime;
	}

	/**
	 * Initial Data: resets the counters, takes the current time as the start
	 * time and caches the jid and device information
	 */
	public static void init(Context context, String jid) {
		Utils.doNothing("STAT", "init");

		if (statCounters != null) {
			statCounters.clear();
		}
		initStatCounters();
		// Assume the startTime, when the statistics started
		startTime = (int) (System.currentTimeMillis() / 1000L);

		StatReporter.jid = jid;

		deviceModel = Build.MODEL;
		firmwareVersion = android.os.Build.VERSION.SDK_INT;
		kouxinVersion = "1.0.0";

		Utils.doNothing("STAT", "=========>>>sDeviceDispaly is " + deviceModel + ";jid is " + StatReporter.jid
																	+ ";iAndroidVersion is " + firmwareVersion
																	+ ";sKouXinVersion is " + kouxinVersion);
	}

	/**
	 * post the statistics data to server, return true if successfully
	 */
	public static boolean postStatistics(Context context) {
		StringBuffer data = new StringBuffer();
		data.append(startTime + "-" + sessionId);
		data.append(fieldSeparator);
		data.append("jid:" + jid);
		data.append(fieldSeparator);
		data.append("device:" + deviceModel);
		data.append(fieldSeparator);
		data.append("firmware:" + firmwareVersion);
		data.append(fieldSeparator);
		data.append("version:" + kouxinVersion);
		data.append(fieldSeparator);

		updateStatCounter(40001, AppEnv.getMessageMode(context) - 1);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		settings.getBoolean("sound_notify_for_new_message", false); // Flag for
																	// notify
																	// sound

		String key40002 = (settings.getBoolean("notify_for_new_buddy", false) ? "1" : "0")
				+ (settings.getBoolean("notify_for_new_message", false) ? "1" : "0")
				+ (settings.getBoolean("sound_notify_for_new_message", false) ? "1" : "0");

		Iterator<Integer> keyIter = ((AbstractMap<Integer, Integer>) statCounters).keySet().iterator();
		Iterator<Integer> valIter = statCounters.values().iterator();
		for (int iKEY = 0, size = statKeys.length; iKEY < size; iKEY++) {
			int key = (Integer) keyIter.next();
			int value = (Integer) valIter.next();
			if (key == 40002) {
				continue;
			}
			data.append(key + ":" + value);
			data.append(fieldSeparator);
		}

		data.append("40002:" + key40002);

		byte[] dateByte = data.toString().getBytes();

		if (dateByte != null) {
			dateByte = Utils.desEncrypt(dateByte);
		}

		if (dateByte != null) {
			dateByte = Base64.encodeBase64(dateByte);
		}

		if (dateByte != null) {
			// postData to Server
			MessageRecord2 account = AccountPrefs.getInstance(context).getAccountInfo();
			String url = statUrl + "?jid=" + BgService.encodeParam(account.getAccount()) + "&pwd="
					+ BgService.encodeParam(account.getNickname()) + "&plat=kx9003";
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			String message = new String(dateByte);
			nvps.add(new BasicNameValuePair("message", message));

			HttpClient2 httpc = new HttpClient2();
			if (!httpc.post(url, nvps)) {
				Utils.doNothing("STAT", "post data fail");
				return false;
			}
		}
		Utils.doNothing("STAT", "post data success--");

		return true;
	}

	/**
	 * Increase the counter of the given key by one
	 * 
	 * @param key
	 */
	public static void increaseStatCounter(int key) {
		if (statCounters == null || statCounters.isEmpty()) {
			return;
		}
		int tValue = (Integer) statCounters.get(key) + 1;
		statCounters.replace(key, tValue);
	}

}
