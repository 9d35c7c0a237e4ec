/*
 * Keeps account details, server settings, update notices and assorted flags in the application's
 * default SharedPreferences behind one process-wide instance. getInstance must be called first,
 * because it is what binds the static preferences field that every other method uses. Each getter
 * reads one key with a fixed default, and each setter opens an editor, writes one key or a small
 * group, and commits at once. Getters and setters pair up only through matching key strings, so
 * renaming a key in one method splits it from its partner.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

/**
 * 账户及应用设置的存储類
 */
public class AccountPrefs {

	private static AccountPrefs instance = null;
	private static SharedPreferences preferences = null;

	/**
	 * Only the first call creates the instance and binds preferences, using the context it is
	 * given; later calls return the same object and ignore their context.
	 */
	public static AccountPrefs getInstance(Context context) {
		if (instance == null) {
			instance = new AccountPrefs();
			preferences = PreferenceManager.getDefaultSharedPreferences(context);
		}
		return instance;
	}

	/**
	 * Builds a fresh UpdateInfo on each call; a field never stored, or cleared by
	 * setAppUpdateInfo(null), comes back as an empty string.
	 */
	public UpdateInfo getAppUpdateInfo() {
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.version = preferences.getString("app_update_version", "");
		updateInfo.tips = preferences.getString("app_update_tips", "");
		updateInfo.url = preferences.getString("app_update_url", "");

		return updateInfo;
	}

	public long getDealedLastSms() {
		// Returns -1 until setDealedLastSms stores a value, so callers can tell a stored value
		// from none; the time getters below return 0 instead.
		return preferences.getLong("key_dealed_last_sms", -1);
	}

	public long getLastFetchVcardTime() {
		return preferences.getLong("last_fetch_vcard_time", 0);
	}

	public long getLastStatUpdateTime() {
		return preferences.getLong("last_stat_update_time", 0);
	}

	public long getLastUpdateTime() {
		return preferences.getLong("last_update_time", 0);
	}

	public long getLastWarnUpdate() {
		return preferences.getLong("last_warn_update", 0);
	}

	public String getMyPhotoUrl() {
		return preferences.getString("key_saved_my_photo_url", "");
	}

	public String getNickName() {
		return preferences.getString("key_saved_nick_name", "");
	}

	public String getPasswd() {
		return preferences.getString("key_saved_passwd", "");
	}

	public String getSinaWeiboUsername() {
		return preferences.getString("key_saved_sina_weibo_username", "");
	}

	public String getXmppServerIp() {
		// A built-in default address is returned until setXmppServerIp stores another; the port
		// below likewise defaults to 80.
		return preferences.getString("xmpp_server_ip", "203.0.113.10");
	}

	public int getXmppServerPort() {
		return preferences.getInt("xmpp_server_port", 80);
	}

	public boolean isAccountActivated() {
		return preferences.getBoolean("account_activated", false);
	}

	public boolean isInitsmsDoing() {
		return preferences.getBoolean("is_initsms_doing", false);
	}

	public boolean isLoginLogic() {
		return preferences.getBoolean("key_saved_isLoginLogic", false);
	}

	public boolean isNeedUploadAddressbook() {
		// Defaults to true, unlike most flags here, so the address book counts as needing upload
		// until setNeedUploadAddressbook(false) is committed; isTurnOffAutoRotation also defaults
		// to true.
		return preferences.getBoolean("key_need_upload_addressbook", true);
	}

	public boolean isNewmodewarnShowed() {
		return preferences.getBoolean("newmodewarn_showed", false);
	}

	public boolean isShouldshowNewmodewarn() {
		return preferences.getBoolean("shouldshow_newmodewarn", false);
	}

	public boolean isTurnOffAutoRotation() {
		return preferences.getBoolean("turn_off_auto_rotation", true);
	}

	public boolean isUserChanged() {
		return preferences.getBoolean("user_changed", false);
	}

	/**
	 * Writes all four values in one editor so a single commit stores them together. The boolean
	 * goes under key_saved_phone_state, which getAccountInfo reads; isLoginLogic reads
	 * key_saved_isLoginLogic, which only setLoginLogic writes.
	 */
	public void saveAccount(String accountName, String passwd, String phoneNumber, boolean isLoginLogic) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_account_name", accountName);
		localEditor.putString("key_saved_passwd", passwd);
		localEditor.putString("key_saved_phone_number", phoneNumber);
		localEditor.putBoolean("key_saved_phone_state", isLoginLogic);
		// commit stores the change synchronously on the calling thread before returning, as in
		// every setter here.
		localEditor.commit();
	}

	public void setAccountActivated(boolean isActivated) {
		Editor edit = preferences.edit();
		edit.putBoolean("account_activated", isActivated);
		edit.commit();
	}

	public void setAppUpdateInfo(UpdateInfo updateInfo) {
		Editor localEditor = preferences.edit();
		// A null argument sets all three keys to empty strings rather than leaving the old values,
		// so getAppUpdateInfo then returns an all-empty UpdateInfo.
		if (updateInfo != null) {
			localEditor.putString("app_update_version", updateInfo.version);
			localEditor.putString("app_update_tips", updateInfo.tips);
			localEditor.putString("app_update_url", updateInfo.url);
		} else {
			localEditor.putString("app_update_version", "");
			localEditor.putString("app_update_tips", "");
			localEditor.putString("app_update_url", "");
		}

		localEditor.commit();
	}

	public void setDealedLastSms(long savedDateIsoStr) {
		Editor localEditor = preferences.edit();
		localEditor.putLong("key_dealed_last_sms", savedDateIsoStr);
		localEditor.commit();
	}

	public void setInitsmsDoing(boolean flag) {
		Editor edit = preferences.edit();
		edit.putBoolean("is_initsms_doing", flag);
		edit.commit();
	}

	public void setLastFetchVcardTime(long msecs) {
		Editor edit = preferences.edit();
		edit.putLong("last_fetch_vcard_time", msecs);
		edit.commit();
	}

	public void setLastStatUpdateTime(long last_stat_update_time) {
		Editor localEditor = preferences.edit();
		localEditor.putLong("last_stat_update_time", last_stat_update_time);
		localEditor.commit();
	}

	public void setLastUpdateTime(long last_update_time) {
		Editor localEditor = preferences.edit();
		localEditor.putLong("last_update_time", last_update_time);
		localEditor.commit();
	}

	public void setLastWarnUpdate(long last_update_time) {
		Editor localEditor = preferences.edit();
		localEditor.putLong("last_warn_update", last_update_time);
		localEditor.commit();
	}

	/**
	 * putBoolean takes a primitive, so the Boolean is unboxed and passing null throws
	 * NullPointerException.
	 */
	public void setLoginLogic(Boolean isLoginLogic) {
		 Editor localEditor = preferences.edit();
		 localEditor.putBoolean("key_saved_isLoginLogic", isLoginLogic);
		 localEditor.commit();
	}

	public void setMyPhotoUrl(String photoUrl) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_my_photo_url", photoUrl);
		localEditor.commit();
	}

	public void setNeedUploadAddressbook(boolean needUploadAddressbook) {
		Editor localEditor = preferences.edit();
		localEditor.putBoolean("key_need_upload_addressbook", needUploadAddressbook);
		localEditor.commit();
	}

	public void setNewmodewarnShowed(boolean isShowed) {
		Editor edit = preferences.edit();
		edit.putBoolean("newmodewarn_showed", isShowed);
		edit.commit();
	}

	public void setNickName(String nickName) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_nick_name", nickName);
		localEditor.commit();
	}

	/**
	 * Overwrites the key saveAccount uses for the password, so getPasswd and getAccountInfo both
	 * see the new value.
	 */
	public void setPasswd(String password) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_passwd", password);
		localEditor.commit();
	}
	
	/**
	 * Rebuilds the record from the keys that saveAccount and setNickName write, each defaulting to
	 * empty or false. The mapping is fixed: account name into account, the key_saved_passwd value
	 * into nickname, the phone number into avatarUrl, the phone-state flag into subscribed and the
	 * nickname into remark. StatReporter.postStatistics reads this placement.
	 */
	public MessageRecord2 getAccountInfo() {
		MessageRecord2 account = new MessageRecord2();
		account.setAccount(preferences.getString("key_saved_account_name", ""));
		account.setNickname(preferences.getString("key_saved_passwd", ""));
		account.setAvatarUrl(preferences.getString("key_saved_phone_number", ""));
		account.setSubscribed(preferences.getBoolean("key_saved_phone_state", false));
		account.setRemark(preferences.getString("key_saved_nick_name", ""));
		return account;
	}

	/**
	 * Updates the phone number alone, which getAccountInfo returns in the avatarUrl field.
	 */
	public void setPhoneNumber(String phoneNumber) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_phone_number", phoneNumber);
		localEditor.commit();
	}

	public void setShouldshowNewmodewarn(boolean isShouldshow) {
		Editor edit = preferences.edit();
		edit.putBoolean("shouldshow_newmodewarn", isShouldshow);
		edit.commit();
	}

	public void setSinaWeiboUsername(String username) {
		Editor localEditor = preferences.edit();
		localEditor.putString("key_saved_sina_weibo_username", username);
		localEditor.commit();
	}

	public void setUserChanged(boolean isChanged) {
		Editor localEditor = preferences.edit();
		localEditor.putBoolean("user_changed", isChanged);
		localEditor.commit();
	}

	/**
	 * Values stored here and by setXmppServerPort replace the built-in defaults returned by
	 * getXmppServerIp and getXmppServerPort.
	 */
	public void setXmppServerIp(String ip) {
		Editor localEditor = preferences.edit();
		localEditor.putString("xmpp_server_ip", ip);
		localEditor.commit();
	}

	public void setXmppServerPort(int port) {
		Editor localEditor = preferences.edit();
		localEditor.putInt("xmpp_server_port", port);
		localEditor.commit();
	}

}
