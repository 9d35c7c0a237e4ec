/*
 * Gathers static helpers the app shares. The message mode, the connection-off flag and the unbind
 * flag live in the default SharedPreferences. The dialog helpers hand dismiss handling to
 * InviteDialogListener and MessageModeDialogListener. The account check compares the stored
 * password with an MD5 of the device and subscriber ids, and logout sets the unbind flag that
 * isUnbind later reads. The static cid field caches a value that loadCid reads once from an asset.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.service.BgService;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

public class AppEnv {
	/**
	 * Stays -1 until loadCid parses the asset; a failed load leaves it negative, so the next call
	 * tries again.
	 */
	public static int cid = -1;
	public static int pageSize = 100;
	public static int retryCount = 10;
	public static int dialogIdInvite = 1000;
	public static int dialogIdMode = 1001;
	public static int dialogIdLogout = 1002;
	public static int dialogIdNotice = 1003;
	public static boolean enabled = true;
	/**
	 * 1000 × 60 × 60 × 24 = 86,400,000, which fits in an int.
	 */
	public static int ONE_DAY_MS = 1000 * 60 * 60 * 24;
	public static boolean shown = false;

	public static boolean isMessageModeSms(Context context) {
		// True when the stored mode is 2, which is also what getMessageMode returns when nothing
		// has been saved.
		return AppEnv.getMessageMode(context) == 2;
	}

	public static void showNoticeDialog(Context context) {
		ConfirmDialog notice = new ConfirmDialog(context, 8);
		// The skip flag is set before showing, so the notice appears at most once while the flag
		// stays set; showMessageModeDialog checks the same flag, so whichever runs first blocks
		// the other.
		if ( !ConfirmDialog.isSkipNotice()) {
			ConfirmDialog.setSkipNotice(true);
			notice.show();
		}
	}

	public static void showMessageModeDialog(Context context) {
		ConfirmDialog notice = new ConfirmDialog(context, 9);
		// The listener opens the message-mode settings screen only if the dialog was confirmed.
		notice.setOnDismissListener(new MessageModeDialogListener(context));
		if ( !ConfirmDialog.isSkipNotice()) {
			ConfirmDialog.setSkipNotice(true);
			notice.show();
		}
	}

	public static String getDeviceInfo() {
		String result = "unknown";
		try {
			// Model and SDK level are joined by '|' and URL-encoded, e.g. model "X 1" with SDK 10
			// gives "X+1%7C10"; if UTF-8 were unsupported, "unknown" is returned.
			result = URLEncoder.encode(android.os.Build.MODEL + "|" + android.os.Build.VERSION.SDK_INT, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the number-to-name entries whose number is not a key of ChatDataStore.buddyCache;
	 * the input map is left unchanged.
	 */
	public static ConcurrentHashMap filterInviteNumbers(ConcurrentHashMap mapNumberName) {
		ConcurrentHashMap invite = new ConcurrentHashMap();

		Iterator<String> keys = mapNumberName.keySet().iterator();
		Iterator<String> values = mapNumberName.values().iterator();

		String key = "";
		String value = "";
		// The key and value iterators advance together, pairing entries by position, so the map
		// must not change while this loop runs.
		for (int i = 0; i < mapNumberName.size(); i++) {
			key = (String) keys.next();
			value = (String) values.next();
			if ( !ChatDataStore.buddyCache.containsKey(key)) {
				Utils.doNothing("AppEnv", "========>>>>>invite number is: " + key);
				invite.put(key, value);
			}
		}
		return invite;
	}

	public static void showInviteDialog(Activity activity, String number) {

		Activity parent = null ;
		// An activity embedded in another has a non-null parent; the dialog and the listener's
		// toasts use that top-level activity, while the SMS text is read from the original one.
		if (activity.getParent() == null){
			parent = activity;
		} else {
			parent = activity.getParent();
		}
		ConfirmDialog dialog = new ConfirmDialog(parent, 7);
		dialog.setOnDismissListener(new InviteDialogListener(parent, activity, number));
		dialog.show();

	}

	public static void saveMessageMode(Context context, int mode) {
		// Modes other than 1, 2 or 3 are ignored without error; commit writes synchronously before
		// returning.
		if (mode == 1 || mode == 2 || mode == 3) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("message_mode", mode);
			editor.commit();
		}
	}

	public static int getMessageMode(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt("message_mode", 2);
	}

	public static void deleteBuddy(Context context, String buddy, int buddyId) {
		// The buddy is removed through the service client first, and the local row is deleted only
		// if that succeeds; a delete that removes zero rows just logs, with no toast.
		if (true == BgService.client.removeBuddy(buddy)) {
			int nRowCount = 0;
			nRowCount = ChatDataStore.deleteBuddy(context.getContentResolver(), buddyId);
			if (nRowCount > 0) {
				Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
			} else {
				Utils.doNothing("doDeleteBuddy", "deleteBuddyById delete rows num is " + nRowCount);
			}
		} else {
			Toast.makeText(context, "删除失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static void showConnectionOffWarning(final Context context, DialogCallback callback) {
		MutableButtonDialog tipDialog = new MutableButtonDialog(context, 0,
		        context.getString(R.string.warn_dlg_connection_turned_off_title), context.getString(R.string.warn_dlg_connection_turned_off_msg), null, null, callback);
		tipDialog.show();
	}

	public static void setConnectionTurnedOff(Context context, boolean on) {
		SettingsMain.setConnectionTurnedOff(context, on);
	}

	public static boolean isConnectionTurnedOff(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("turn_off_connection", false);
	}

	public static void resetToDefaults(Context context) {
		SettingsMain.setOfflineMode(context, false);
		// Writes mode 1 explicitly, which differs from the default 2 that getMessageMode returns
		// when no mode is stored.
		AppEnv.saveMessageMode(context, 1);
	}

	public static boolean isUnbind(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// Set to true by logout.
		return sp.getBoolean("unbind", false);
	}

	// Valid when the stored password is the md5 of device id + subscriber id,
	// or when there is no subscriber id and the SIM is absent or unknown.
	public static boolean isCurrentAccountValid(Context context) {
		int sim = Utils.getSimState2(context);
		String subscriberId = Utils.getSubscriberId2(context);

		String deviceId = Utils.getDeviceId2(context);

		// Concatenated, then hashed to hex, so the first test passes only when the stored password
		// is the MD5 of the device id followed by the subscriber id.
		String key = deviceId + subscriberId;
		key = Utils.md5HexOfString(key);
		AccountPrefs pref = AccountPrefs.getInstance(context);
		String passwd = pref.getPasswd();
		if (passwd.equals(key) || (TextUtils.isEmpty(subscriberId) && (sim == TelephonyManager.SIM_STATE_UNKNOWN
		        || sim == TelephonyManager.SIM_STATE_ABSENT))) {
			return true;
		}
		return false;
	}

	public static void logout(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("unbind", true);
		// The flag is committed synchronously before the broadcast, so receivers that call
		// isUnbind already see true.
		boolean value = editor.commit();
		Utils.doNothing("AppEnv", "btn_logout.onClick() >> getBoolean_UNBIND = " + sp.getBoolean("unbind", false));
		Utils.doNothing("AppEnv", "btn_logout.onClick() >> value = true");
		Utils.doNothing("AppEnv", "btn_logout.onClick() >> editor.commit() = " + value);

		context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.logout"));

		// If the service client doesn't exist yet, the remote logout is skipped, but the account
		// is still marked not activated.
		if (null != BgService.client) {
			BgService.client.logout();
		}
		
		AccountPrefs.getInstance(context).setAccountActivated(false);
	}

	// Reads the value from the cid.dat asset once and caches it.
	public static int loadCid(Context context) {
		if (cid < 0) {
			AssetManager assetManager = context.getAssets();
			InputStream is = null;
			try {
				is = assetManager.open("cid.dat");
				DataInputStream data = new DataInputStream(is);
				// Only the first line of the asset is read; a missing file, an empty file or
				// non-numeric text ends in the catch and leaves cid at -1.
				String line = data.readLine();
				cid = Integer.parseInt(line);
				Utils.doNothing("AppEnv", "CID:" + cid);
			} catch (Exception e) {
				Utils.doNothing("AppEnv", e.toString());
			} finally {
				// The stream is closed whether parsing succeeded or not; a failure to close is
				// ignored.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
			}
		}
		return cid;
	}

}
