/*
 * Runs one account change off the UI thread and reports the outcome with a toast. The first
 * argument picks the action: PD compares the typed old password with the stored one before
 * changing it on the server, PIC writes the avatar to a JPEG, uploads it and saves the returned
 * URL into the user's vCard, and NM and PN edit the fetched vCard before saving it. update runs
 * from doInBackground and returns a status code. showResult runs from onPostExecute on the UI
 * thread, dismisses the progress dialog and, on success, copies the new value into local
 * preferences and the on-screen views.
 */
package unnamed;

import java.util.Arrays;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

import java.io.File;

public  class AccountUpdateTask extends AsyncTask {
    final SettingMyAccount account;
	private Context context = null;
	private ProgressDialogHelper progress = null;
	/**
	 * action and value are written by update on the worker thread and read again by showResult, so
	 * showResult relies on update having run first.
	 */
	private String action;
	private String value;
	private String password;
	
	public AccountUpdateTask(SettingMyAccount account, Context context, String title, String msg) {
		super();
		this.account = account;
		this.context = context;
		progress = new ProgressDialogHelper(context, this, title, msg);
	}

	/**
	 * Status codes: 0 success, 1 old password mismatch, 2 server failure or exception, 3 avatar
	 * vCard save refused, 4 avatar saved. Expects args[0] as the action and args[1] as the new
	 * value; PD also reads args[2] as the old password.
	 */
	protected Integer update(String... args)
	{
		Integer ret; // 更新状态码
		action = args[0];
		value = args[1];
		if (action.equals("PD")) // 修改密码
		{
			if (!TextUtils.isEmpty(args[2]))
				password = args[2];
			// The typed old password must equal the locally stored one; otherwise the server is
			// never contacted and code 1 is returned.
			if (!password.equals(AccountPrefs.getInstance(account).getPasswd())) // 对比输入的旧密码与本地保存的密码
			{
				Utils.doNothing("SettingMyAccount", "======SharedPref.getInstance(SettingMyAccount.this).getPassword() does not match");
				ret = 1;
			} else {
				try {
					if (SettingMyAccount.getService(account).changePassword(value)) {
						ret = 0;
					} else {
						ret = 2;
					}
				} catch (Exception e) {
					ret = 2;
				}
			}
		} else if (action.equals("PIC")) {
			File file = new File("/sdcard/kouxin/");
			if (!file.exists()) {
				file.mkdirs();
			}
			// The temporary file is what gets uploaded; the permanent myavatar.jpg is written only
			// after the vCard save succeeds.
			Utils.saveBitmapJpeg(SettingMyAccount.getAvatar(account), "/sdcard/kouxin/" + "myavatar_tmp" + ".jpg");
			try {
				AccountSession info = SettingMyAccount.getService(account).fetchOwnVCard();
				MessageInfo param = new MessageInfo();
				param.fromId = AccountPrefs.getInstance(account).getAccountInfo().getAccount();
				param.fromName = AccountPrefs.getInstance(account).getAccountInfo().getAvatarUrl();
				param.body = "/sdcard/kouxin/" + "myavatar_tmp" + ".jpg";
				String url1 = (new FilePipeClient().upload(param, 0L));
				int timeSec = (int) (System.currentTimeMillis() / 1000);
				// The avatar bytes hold the uploaded URL text, tagged with "url:" followed by the
				// current time in whole seconds since the epoch.
				info.setAvatar(url1.getBytes(), "url:" + timeSec);
				boolean result = SettingMyAccount.getService(account).saveVCard(info);
				if (result) {
					Utils.saveBitmapJpeg(SettingMyAccount.getAvatar(account), "/sdcard/kouxin/" + "myavatar" + ".jpg");
					SettingMyAccount.publishVcardFor(account, "avatar", "");
					ret = 4;
				} else {
					ret = 3;
				}
			} catch (Exception e) {
				e.printStackTrace();
				ret = 2;
			}
		} else {
			try {
				AccountSession info = SettingMyAccount.getService(account).fetchOwnVCard();
				if (action.equals("NM")) // 修改昵称
				{
					info.setNickName(value);
				} else if (action.equals("PN")) // 修改手机号
				{
					info.setPhoneHome("CELL", value);
				} else if (action.equals("PS")) {
				}
				boolean result = SettingMyAccount.getService(account).saveVCard(info);
				if (result)
					ret = 0;
				else
					ret = 2;
			} catch (Exception e) {
				ret = 2;
			}
		}
		return ret;
	}

	protected void onProgress(Integer... args) {
	}

	protected void showResult(Integer ret) // 根据状态码来动态更新提示
	{
		progress.dismiss();
		// Only codes 0 and 4 change local state; for code 0 the action picks which preference and
		// view are updated, and PD stores the new password so the next PD check compares against
		// it.
		if (ret == 0) {
			if (action.equals("NM")) {
				AccountPrefs.getInstance(context).setNickName(value);
				SettingMyAccount.getNameView(account).setText(value);
				SettingMyAccount.publishVcardFor(account, "nickname", value);
			} else if (action.equals("PN")) {
				AccountPrefs.getInstance(context).setPhoneNumber(value);
				SettingMyAccount.getPhoneView(account).setText(value);
				SettingMyAccount.publishVcardFor(account, "phone", value);
			} else if (action.equals("PD")) {
				AccountPrefs.getInstance(context).setPasswd(value);
			}
			Toast.makeText(context, "更新成功......", Toast.LENGTH_SHORT).show();
		} else if (ret == 2) {
			Toast.makeText(context, "更新到服务器错误......", Toast.LENGTH_SHORT).show();
		} else if (ret == 1) {
			Toast.makeText(context, "旧的密码输入不正确", Toast.LENGTH_SHORT).show();
		} else if (ret == 3) {
			Toast.makeText(context, "头像更新失败......", Toast.LENGTH_SHORT).show();
		} else if (ret == 4) {
			// Replaces the held avatar with the result of Utils.toRoundedCorners with 8 before
			// showing it in the vCard photo view.
			SettingMyAccount.setAvatar(account, Utils.toRoundedCorners(SettingMyAccount.getAvatar(account), 8));
			SettingMyAccount.getVcardPhoto(account).setImageBitmap(SettingMyAccount.getAvatar(account));
			Toast.makeText(context, "头像更新成功......", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(context, "更新失败,其他错误......", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected Object doInBackground(Object[] par) {
		// The task is a raw AsyncTask, so the Object[] from execute is copied into a String[] for
		// update; a non-String argument makes the copy throw ArrayStoreException.
		return update(Arrays.copyOf(par, par.length, String[].class));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// After a cancel onPostExecute, and so showResult, is not called, so the dialog has to be
		// closed here.
		progress.dismiss();
	}

	@Override
	protected void onPostExecute(Object par) {
		showResult((Integer) par);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progress.show();
	}

	@Override
	protected void onProgressUpdate(Object[] par) {
		onProgress(Arrays.copyOf(par, par.length, Integer[].class));
	}
}
