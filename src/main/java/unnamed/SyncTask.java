/*
 * Runs one account update off the UI thread, chosen by the code in params[0] with the new value in
 * params[1]. runUpdate turns the remote call into an integer result code. onResult then runs on
 * the UI thread, dismisses the progress dialog, stores the value locally on success and shows a
 * toast for each code. The raw AsyncTask overrides only convert the argument arrays and forward.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingsMain;

import java.io.File;

public class SyncTask extends AsyncTask {

	/**
	 * Written in the background and read in onResult; AsyncTask orders doInBackground before
	 * onPostExecute.
	 */
	private String operation;
	private String value;
	private Context context = null;
	private ProgressDialogHelper progressDialog = null;
	/**
	 * Kept from an earlier run when params[2] is empty.
	 */
	private String oldPassword;
	final SettingsMain settings;

	public SyncTask(SettingsMain settingsMain, Context applicationContext,
			String string, String string2) {
		
		super();
		settings = settingsMain;
		this.context = applicationContext;

		progressDialog = new ProgressDialogHelper(context, this, string,
				string2);

	}

	/**
	 * Codes: 0 success, 1 old password mismatch, 2 failure or exception, 3 vCard save failed after
	 * an avatar upload, 4 avatar updated, -2 upload returned no URL. The "PD" path needs at least
	 * three params.
	 */
	protected Integer runUpdate(String... params) {
		operation = params[0];
		value = params[1];
		Integer ret = 0;
		if (operation.equals("PD")) {
			if (!TextUtils.isEmpty(params[2]))
				oldPassword = params[2];
			if (!oldPassword.equals(AccountPrefs.getInstance(settings)
					.getPasswd())) {

				Utils.doNothing("SettingsMain",
						"======SharedPref.getInstance(SettingMyAccount.this).getPassword() is "
								+ AccountPrefs.getInstance(settings)
										.getPasswd());
				ret = 1;
				return ret;
			}
			
			try {
				// A true result returns 0. A false result leaves ret at 2 and falls through to the
				// final return.
				boolean res = SettingsMain.getAccountManager(settings).changePassword(value);
				if (res){
					ret = 0;
					return ret;
				}
				else
					ret =  2;
			} catch (Exception e) {
				ret = 2;
				return ret;

			}

		}
		
		else if (operation.equals("PIC")) {
			// Saves the current avatar to a temporary JPEG, uploads it, and on a non-empty URL
			// records the URL and a version, then saves the vCard.
			File file = new File("/sdcard/kouxin/");
			if(! file.exists()){
				file.mkdirs();
			}
			
			android.graphics.Bitmap temp = SettingsMain.getAvatarBitmap(settings);
			Utils.saveBitmapJpeg(temp, "/sdcard/kouxin/myavatar_tmp.jpg");
		try {
			AccountSession session = SettingsMain.getAccountManager(settings).fetchOwnVCard();
			
			MessageInfo info = new MessageInfo();
			info.fromId =  AccountPrefs.getInstance(settings).getAccountInfo().getAccount();
			info.fromName =  AccountPrefs.getInstance(settings).getAccountInfo().getAvatarUrl();
			info.body = "/sdcard/kouxin/myavatar_tmp.jpg";
			String url = new FilePipeClient().upload(info,0L);
			if (!TextUtils.isEmpty(url)) {
				// Seconds since the epoch, so a time of 1,700,000,000,000 ms gives the version
				// "url:1700000000".
				int last = (int) (System.currentTimeMillis() / 1000L);
				SettingsMain.setAvatarUrl(settings,url);
					
				SettingsMain.setAvatarVersion(settings,"url:"+last);
				session.setAvatar(
						SettingsMain.getSessionKey(settings).getBytes(), SettingsMain.getSessionSalt(settings));

				// Only after the vCard saves is the final JPEG written, the temporary file deleted
				// and the "avatar" preference cleared.
				if(SettingsMain.getAccountManager(settings).saveVCard(session)){
					Utils.saveBitmapJpeg(SettingsMain.getAvatarBitmap(settings), "/sdcard/kouxin/myavatar.jpg");
					Utils.deleteFile("/sdcard/kouxin/myavatar_tmp.jpg");
					SettingsMain.savePreference(settings,"avatar", "");
					return 4;
				}else
					return 3;
			} else {
				return -2;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 2;
		}
			
		} else {
			// The remaining codes fetch the user's own vCard, change it and save it, returning 0
			// or 2. "PS" and unknown codes save it unchanged.
			try {
				AccountSession session = SettingsMain.getAccountManager(settings).fetchOwnVCard();
				if (operation.equals("NM")) {

					// The avatar is set on the vCard again only when a session key exists.
					if (!TextUtils.isEmpty(SettingsMain.getSessionKey(settings))) {
						session.setAvatar(
								SettingsMain.getSessionKey(settings).getBytes(), SettingsMain.getSessionSalt(settings));
					} 
					session.setNickName(value);

				} else if (operation.equals("PN")) {
					session.setPhoneHome("CELL", value);


				} else if (operation.equals("PS")) {

				}
				return SettingsMain.getAccountManager(settings).saveVCard(session) ? 0
						: 2;


			} catch (Exception e) {
				ret = 2;

			}
		}
		return ret;
	}

	protected void onProgress(Integer... currentSize) {

	}

	/**
	 * Only code 0 updates the local prefs and views, and for "PD" the new password is stored. Code
	 * 4 rounds the avatar corners with radius 8 before showing it.
	 */
	protected void onResult(Integer ret) {
		progressDialog.dismiss();

		if (ret == 0) {
			if (operation.equals("NM")) {

				AccountPrefs.getInstance(context).setNickName(value);

				SettingsMain.getNicknameView(settings).setText(value);
				SettingsMain.savePreference(settings, "nickname", value);
			} else if (operation.equals("PN")) {
				AccountPrefs.getInstance(context).setPhoneNumber(value);
				SettingsMain.getPhoneView(settings).setText(value);
				SettingsMain.savePreference(settings, "phone", value);
			} else if (operation.equals("PD")) {
				AccountPrefs.getInstance(context).setPasswd(value);
			}
			Toast.makeText(context, "更新成功!", Toast.LENGTH_SHORT).show();
		} else if (ret == 2) {
			Toast.makeText(context, "更新失败，请检查网络。", Toast.LENGTH_SHORT).show();

		} else if (ret == 1) {
			Toast.makeText(context, "旧的密码输入不正确", Toast.LENGTH_SHORT).show();
		} else if(ret == 3){
			Toast.makeText(context, "头像更新失败", Toast.LENGTH_SHORT).show();
		}else if(ret == 4){
			
			SettingsMain.setAvatarBitmap(settings, Utils.toRoundedCorners(SettingsMain.getAvatarBitmap(settings), 8));
			SettingsMain.getAvatarView(settings).setImageBitmap(SettingsMain.getAvatarBitmap(settings));
			Toast.makeText(context, "头像更新成功", Toast.LENGTH_SHORT).show();
		}else if(ret == -2){
			Toast.makeText(context, "更新失败，请检查网络。", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "更新失败，请确认网络可用", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// Copies the params into a String[]; a non-String argument throws ArrayStoreException.
		return runUpdate(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override  
	protected void onCancelled() {  
		super.onCancelled();  
		// onPostExecute does not run after a cancel, so the dialog is dismissed here.
		progressDialog.dismiss();
	}  

	@Override  
	protected void onPostExecute(Object result) {  
		onResult((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		// Forwards to onProgress, which does nothing.
		onProgress(Arrays.copyOf(values, values.length, Integer[].class));
	}


	
}
