/*
 * Lets a signed-in user change the account password. The screen title shows the current session's
 * username, a button triggers validation, and a valid request goes to the server as a
 * Base64-encoded ChangePassword query while a waiting dialog is shown. Other classes reach the
 * private fields and the start method through public static wrappers such as
 * validateChangePassword, changePassword and finishWithOk, and through setters for the three
 * password strings. The handler is bound to this activity at construction, and the weak-password
 * dialog (ID 109) has OK and cancel listeners that also receive this activity. Finishing with
 * RESULT_OK is what makes UserManageActivity close too.
 */
package com.qihoo360.kouxin.addressbook.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

import org.apache.commons.codec.binary.Base64;

import unnamed.ModifyPwdButtonClickListener;
import unnamed.ModifyPwdCancelClickListener;
import unnamed.ModifyPwdSuccessListener;
import unnamed.ModifyPwdFailureListener;
import unnamed.ModifyPwdHandler;
import unnamed.ModifyPwdWeakPasswordKeyListener;
import unnamed.ModifyPwdWeakPasswordOkListener;
import unnamed.ModifyPwdWeakPasswordCancelListener;
import unnamed.SessionHolder;
import unnamed.RequestTask;
import unnamed.ProtocolUtils;
import unnamed.ProgressDialogHelper;
import unnamed.Utils;

/**
 * 修改用户中心登录密码
 */
public class UserModifyPwdActivity extends Activity {

	/**
	 * 弱密码提示对话框ID
	 */
	private final static int DIALOG_WEEK_PASSWORD_ID = 109;
	/**
	 * 旧密码
	 */
	private String oldPassword;
	/**
	 * 新密码
	 */
	private String newPassword;
	/**
	 * 新确认密码
	 */
	private String confirmPassword;
	/**
	 * 请稍候对话框
	 */
	private ProgressDialogHelper waitingDialog = null;
	/**
	 * 消息处理Handler
	 */
	private Handler handler = new ModifyPwdHandler(this);

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below has to come before setContentView, or Android rejects the
		// window feature.
		super.onCreate(savedInstanceState);

		// 去掉原来的LOGO
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		setContentView(R.layout.datamanage_user_modifypwd);
		TextView titleTextView = (TextView) findViewById(R.id.usermodifypwd_title_text);
		// With a session, the title reads as the localized title, a hyphen, then the username,
		// e.g. "title-user1"; without a session only the plain title is shown.
		if (SessionHolder.config != null) {
			titleTextView.setText(this.getString(R.string.usermodifypwd_title)
					+ "-" + SessionHolder.config.getValue());
		} else {
			titleTextView.setText(R.string.usermodifypwd_title);
		}
		View modifypwdBtnView = this.findViewById(R.id.modify_btn);
		View cancelBtnView = this.findViewById(R.id.cancel_btn);

		modifypwdBtnView.setOnClickListener(new ModifyPwdButtonClickListener(this));
		cancelBtnView.setOnClickListener(new ModifyPwdCancelClickListener(this));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// ID 109 is the only dialog this screen builds; any other ID returns null.
		case DIALOG_WEEK_PASSWORD_ID:
			dialog = createShowWeekPasswordDialog();
			break;
		}

		return dialog;
	}

	/**
	 * 屏蔽搜索键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the search key keeps the system search UI from opening over the form; other
		// keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 构建弱密码对话框
	 * 
	 * @return 弱密码对话框
	 */
	private AlertDialog createShowWeekPasswordDialog() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.usermodifypwd_title);
		builder.setMessage(R.string.modifypwd_week_password_message);
		// Cancelable, so back can dismiss it unless the key listener consumes that key.
		builder.setCancelable(true);

		builder.setOnKeyListener(new ModifyPwdWeakPasswordKeyListener(this));
		builder.setPositiveButton(R.string.zh_cn_OK, new ModifyPwdWeakPasswordOkListener(this));
		builder.setNegativeButton(R.string.zh_cn_Cancel, new ModifyPwdWeakPasswordCancelListener(this));

		dialog = builder.create();

		return dialog;
	}

	/**
	 * @return the oldPassword
	 */
	public static String getOldPassword(UserModifyPwdActivity activity) {
		return activity.oldPassword;
	}

	/**
	 * @param oldPassword
	 *            the oldPassword to set
	 */
	public static String setOldPassword(UserModifyPwdActivity activity,
			String oldPassword) {
		// The setters store the value and also return it, so a caller can assign and use it in one
		// expression.
		activity.oldPassword = oldPassword;
		return oldPassword;
	}

	/**
	 * @return the newPassword
	 */
	public static String getNewPassword(UserModifyPwdActivity activity) {
		return activity.newPassword;
	}

	/**
	 * @param newPassword
	 *            the newPassword to set
	 */
	public static String setNewPassword(UserModifyPwdActivity activity,
			String newPassword) {
		activity.newPassword = newPassword;
		return newPassword;
	}

	/**
	 * @return the confirmPassword
	 */
	public static String getConfirmPassword(UserModifyPwdActivity activity) {
		return activity.confirmPassword;
	}

	/**
	 * @param confirmPassword
	 *            the confirmPassword to set
	 */
	public static String setConfirmPassword(UserModifyPwdActivity activity,
			String confirmPassword) {
		activity.confirmPassword = confirmPassword;
		return confirmPassword;
	}

	/**
	 * @return the waitingDialog
	 */
	public static ProgressDialogHelper getWaitingDialog(
			UserModifyPwdActivity activity) {
		return activity.waitingDialog;
	}

	/**
	 * @param waitingDialog
	 *            the waitingDialog to set
	 */
	public static ProgressDialogHelper setWaitingDialog(
			UserModifyPwdActivity activity, ProgressDialogHelper waitingDialog) {
		activity.waitingDialog = waitingDialog;
		return waitingDialog;
	}

	/**
	 * @return the handler
	 */
	public static Handler getHandler(UserModifyPwdActivity activity) {
		return activity.handler;
	}

	/**
	 * 设置成功结果并退出
	 */
	public static void finishWithOk(UserModifyPwdActivity activity) {
		activity.setResultAndFinish();
	}

	/**
	 * 退出本Activity
	 */
	private void setResultAndFinish() {
		// 设置返回结果
		this.setResult(RESULT_OK, null);
		// RESULT_OK is set with no data before finish(), so the caller sees it in
		// onActivityResult.
		finish();
	}

	/**
	 * 修改密码
	 */
	public static void changePassword(UserModifyPwdActivity activity,
			String usernameString, String oldPasswordString,
			String newPasswordString) {
		activity.startChangePassword(usernameString, oldPasswordString,
				newPasswordString);
	}

	/**
	 * 开始修改密码
	 * 
	 * @param username
	 *            用户名
	 * @param oldPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 */
	private void startChangePassword(String username, String oldPwd,
			String newPwd) {
		// 设置任务
		RequestTask sessionTask = new RequestTask(this, 3, 0, false);
		// The waiting dialog is bound to the task and shown before the URL is built and the task
		// starts, so it stays visible for the whole request. Both listeners are attached before
		// start(), so no outcome is missed.
		waitingDialog = new ProgressDialogHelper(this, sessionTask, null, this
				.getString(R.string.modifypwd_waiting_msg));

		// 请稍侯...
		waitingDialog.show();

		// 任务向服务器发送修改密码通知
		sessionTask.setUrl(buildChangePasswordUrl(username, oldPwd, newPwd));

		// 任务成功
		sessionTask.setResultListener(new ModifyPwdSuccessListener(this));
		// 任务失败
		sessionTask.setCancelListener(new ModifyPwdFailureListener(this));

		// 启动任务
		sessionTask.start();
	}

	/**
	 * 修改密码验证
	 * 
	 * @param oldPasswordEdit
	 * @param newPasswordEdit
	 * @param confirmPasswordEdit
	 * @return
	 */
	public static boolean validateChangePassword(UserModifyPwdActivity activity,
			EditText oldPasswordEdit, EditText newPasswordEdit,
			EditText confirmPasswordEdit) {
		return activity.validatePasswordInput(oldPasswordEdit, newPasswordEdit,
				confirmPasswordEdit);
	}

	/**
	 * 有效Password输入
	 * 
	 * @param oldPasswordEdit
	 * @param newPasswordEdit
	 * @param confirmPasswordEdit
	 * @return
	 */
	private boolean validatePasswordInput(EditText oldPasswordEdit,
			EditText newPasswordEdit, EditText confirmPasswordEdit) {
		// The old password only has to be non-empty and at least six characters. The new password
		// is then checked for Latin-1, against the confirmation, then for length, and the first
		// failure wins. For example, new "abc" with confirmation "abc" passes the first two checks
		// and fails on length, while "abcdef" against "abcdeg" stops at the mismatch.
		boolean ret = true;

		String inputString = oldPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(inputString)) {
			Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT)
					.show();
			oldPasswordEdit.requestFocus();
			ret = false;
		} else {
			// 密码过短
			if (inputString.length() < 6) {
				Toast.makeText(this, R.string.password_tooshort,
						Toast.LENGTH_SHORT).show();
				oldPasswordEdit.requestFocus();
				ret = false;
			} else {
				// 新密码输入
				inputString = newPasswordEdit.getText().toString();
				String confirmPassword = confirmPasswordEdit.getText()
						.toString();
				// 是否有效密码
				if (!ProtocolUtils.isLatin1(inputString)) {
					Toast.makeText(this, R.string.password_invalidate,
							Toast.LENGTH_SHORT).show();
					newPasswordEdit.requestFocus();
					ret = false;
				}
				// 是否新密码相匹配
				else if (!inputString.equals(confirmPassword)) {
					Toast.makeText(this, R.string.password_mismatch,
							Toast.LENGTH_SHORT).show();
					// A mismatch focuses the new-password field, not the confirmation field.
					newPasswordEdit.requestFocus();
					ret = false;
				}

				// 密码过短
				else if (inputString.length() < 6) {
					Toast.makeText(this, R.string.password_tooshort,
							Toast.LENGTH_SHORT).show();
					newPasswordEdit.requestFocus();
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * 通知服务器修改密码<br>
	 * 
	 * @param userName
	 *            用户名
	 * @param oldPwd
	 *            旧密码
	 * @param newPwd
	 *            新密码
	 * @return
	 */
	private String buildChangePasswordUrl(String userName, String oldPwd,
			String newPwd) {

		// 拼装修改密码请求参数
		String content = String.format(
				"Action=ChangePassword&Imei=%s&UiVer=%s&MyVer=%s&User=%s&OldPassword=%s&NewPassword=%s",
				Utils.getDeviceId2(this), 100, "1.0.0",
				userName, ProtocolUtils.encodeMessage(oldPwd),
				ProtocolUtils.encodeMessage(newPwd));
		// Both passwords were passed through encodeMessage during formatting. The query is then
		// Base64-encoded at once, using the platform default charset, and appended after para=
		// unchanged.
		String para = new String(Base64.encodeBase64(content.getBytes()));
		StringBuffer url = new StringBuffer();
		url.append("http://addressbook.example/service/ChangePassword?para=");
		url.append(para);
		String str = url.toString();

		return str;
	}
}
