/*
 * Runs the sign-in screen: it prefills the phone-number field, lets the user log in, open a
 * find-password dialog or go to registration, and returns RESULT_OK to its caller once a login
 * succeeds or a launched child reports success. Click listeners created in onCreate reach the
 * private fields and start methods through public static wrappers such as validateLogin, login,
 * resetPassword and finishWithOk, and through the static getters and setters. Each request builds
 * a Base64-encoded query URL, shows a waiting dialog bound to a RequestTask, attaches success and
 * failure listeners and only then starts the task. The handler field is built with this activity,
 * so anything posting through getHandler reaches it.
 */
package com.qihoo360.kouxin.addressbook.backup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.R;

import org.apache.commons.codec.binary.Base64;

import unnamed.KeepPwdTextClickListener;
import unnamed.ResetPwdSuccessListener;
import unnamed.ResetPwdFailureListener;
import unnamed.ResetPwdLinkClickListener;
import unnamed.RegisterLinkClickListener;
import unnamed.LoginButtonClickListener;
import unnamed.LoginSuccessListener;
import unnamed.LoginFailureListener;
import unnamed.LoginHandler;
import unnamed.FindPwdDialogKeyListener;
import unnamed.FindPwdButtonClickListener;
import unnamed.RequestTask;
import unnamed.ProtocolUtils;
import unnamed.ProgressDialogHelper;
import unnamed.AccountPrefs;
import unnamed.Utils;

/**
 * 用户登录Activity
 */
public class UserLoginActivity extends Activity {

	/**
	 * 忘记密码的Dialog的ID
	 */
	private final static int DIALOG_FIND_PWD_ID = 100;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 密码
	 */
	private String password;
	/**
	 * 用户名输入框
	 */
	private EditText usernameEdit;
	/**
	 * 密码输入框
	 */
	private EditText passwordEdit;
	/**
	 * 保存密码单选框
	 */
	private CheckBox keepPwdCheckBox;
	/**
	 * 请稍后的对话框
	 */
	private ProgressDialogHelper waitingDialog = null;

	/**
	 * 消息处理Handler
	 */
	private Handler handler = new LoginHandler(this);

	/**
	 * @return the passwordEdit
	 */
	public static EditText getPasswordEdit(UserLoginActivity activity) {
		// Static accessors like this one take the activity as an argument, so other classes can
		// read or replace its private fields; the setters also return the value they stored.
		return activity.passwordEdit;
	}

	/**
	 * @return the usernameEdit
	 */
	public static EditText getUsernameEdit(UserLoginActivity activity) {
		return activity.usernameEdit;
	}

	/**
	 * @return the keepPwdCheckBox
	 */
	public static CheckBox getKeepPwdCheckBox(UserLoginActivity activity) {
		return activity.keepPwdCheckBox;
	}

	/**
	 * @return the waitingDialog
	 */
	public static ProgressDialogHelper getWaitingDialog(
			UserLoginActivity activity) {
		return activity.waitingDialog;
	}

	/**
	 * @param waitingDialog
	 *            the waitingDialog to set
	 */
	public static ProgressDialogHelper setWaitingDialog(
			UserLoginActivity activity, ProgressDialogHelper waitingDialog) {
		// Replaced on every login or reset request, so after a new request this refers to the
		// newest waiting dialog.
		activity.waitingDialog = waitingDialog;
		return waitingDialog;
	}

	/**
	 * @return the handler
	 */
	public static Handler getHandler(UserLoginActivity activity) {
		return activity.handler;
	}

	/**
	 * @return the userName
	 */
	public static String getUserName(UserLoginActivity activity) {
		return activity.userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public static String setUserName(UserLoginActivity activity, String userName) {
		activity.userName = userName;
		return userName;
	}

	/**
	 * @return the password
	 */
	public static String getPassword(UserLoginActivity activity) {
		return activity.password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public static String setPassword(UserLoginActivity activity, String password) {
		activity.password = password;
		return password;
	}

	/**
	 * 设置成功结果并退出
	 */
	public static void finishWithOk(UserLoginActivity activity) {
		activity.setResultAndFinish();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Only a successful child result counts: request code 102 closes this screen as a
		// successful login too, and other codes or non-OK results leave it open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 102:
				setResultAndFinish();
				break;
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature below has to run before setContentView, because Android rejects
		// window features once content has been set.
		super.onCreate(savedInstanceState);
		
		// 去掉原来的LOGO
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		setContentView(R.layout.datamanage_user_login);
		// Views are looked up only after setContentView; before it, findViewById would find
		// nothing.
		this.usernameEdit = (EditText) findViewById(R.id.username_edit);
		this.passwordEdit = (EditText) findViewById(R.id.password_edit);
		this.keepPwdCheckBox = (CheckBox) findViewById(R.id.keeppwd_checkbox);
		View resetpwdLink = findViewById(R.id.resetpwd_link_tv);
		View registerLink = findViewById(R.id.register_link_tv);
		View loginBtnView = findViewById(R.id.login_btn);

		// 保存密码设置
		findViewById(R.id.keeppwd_textview).setOnClickListener(
				new KeepPwdTextClickListener(this));

		// 初始化重置密码按钮点击事件
		resetpwdLink.setOnClickListener(new ResetPwdLinkClickListener(this));
		// 初始化注册按钮点击事件
		registerLink.setOnClickListener(new RegisterLinkClickListener(this));
		// 初始化登录按钮点击事件
		loginBtnView.setOnClickListener(new LoginButtonClickListener(this));

		// 恢复上次打开时的登录手机号码至编辑框
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A saved login name takes priority, and the empty default sends control to the
		// AccountPrefs fallback. In either branch, filling in a name moves focus to the password
		// field so the user only has to type the password.
		String savedLoginUserName = preferences.getString(
				"LOGON_USER_NAME", "");
		if (!TextUtils.isEmpty(savedLoginUserName)) {
			this.usernameEdit.setText(savedLoginUserName);
			this.passwordEdit.requestFocus();
		} else {
			// 尝试恢复注册用户中心账号信息
			String accountInfo = AccountPrefs.getInstance(this).getAccountInfo().getAvatarUrl();
			// Reached only when no saved login name exists; if this value is empty too, both
			// fields stay blank.
			if (!TextUtils.isEmpty(accountInfo)) {
				this.usernameEdit.setText(accountInfo);
				this.passwordEdit.requestFocus();
			}
		}
	}

	/**
	 * Runs every time the find-password dialog is shown, after the one-time onCreateDialog, so the
	 * dialog's phone field always mirrors what is currently typed in the main username field
	 * rather than what was there the first time.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DIALOG_FIND_PWD_ID:
			// 设置默认手机号码
			EditText usernameEdit = (EditText) dialog
					.findViewById(R.id.findpwd_username_edit);
			// The lookup uses the dialog's own field ID; if the layout lacks that field, nothing
			// is copied.
			if (usernameEdit != null) {
				usernameEdit.setText(this.usernameEdit.getText()
						.toString());
				Editable etext = usernameEdit.getEditableText();
				if (etext != null) {
					// Places the caret after the copied text, e.g. an 11-character number leaves
					// the cursor at index 11.
					Selection.setSelection(etext, etext.length());
				}
			}
			break;
		}

		super.onPrepareDialog(id, dialog);
	}

	/**
	 * 创建找回密码对话框
	 */
	protected Dialog onCreateDialog(int id) {
		// An unknown ID returns null, which tells the framework that no dialog exists for that ID.
		Dialog dialog = null;
		switch (id) {
		case DIALOG_FIND_PWD_ID:
			dialog = createFindPwdDialog().create();
			break;
		}
		return dialog;
	}

	/**
	 * 屏蔽搜索键
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the search key so the system search UI does not open over this
		// screen; all other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 退出本Activity
	 */
	private void setResultAndFinish() {
		// The result carries no data Intent; UserManageActivity checks only the result code.
		this.setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * 构建找回密码对话框
	 */
	private AlertDialog.Builder createFindPwdDialog() {

		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated without a parent because the AlertDialog supplies the container through
		// setView.
		final View findPwdView = factory.inflate(
				R.layout.datamanage_findpwd, null, false);
		final EditText usernameEdit = (EditText) findPwdView
				.findViewById(R.id.findpwd_username_edit);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.resetpwd_title);
		builder.setView(findPwdView);
		builder.setCancelable(true);
		builder.setOnKeyListener(new FindPwdDialogKeyListener(this));
		View btn = findPwdView.findViewById(R.id.findpwd_btn);
		// The button listener gets the dialog's own username field, not the activity's, so it
		// reads whatever the user edited inside the dialog.
		btn.setOnClickListener(new FindPwdButtonClickListener(this, usernameEdit));

		// The builder is returned unbuilt; onCreateDialog calls create() on it.
		return builder;
	}

	/**
	 * 重置密码
	 * 
	 * @param userName
	 */
	public static void resetPassword(UserLoginActivity activity, String userName) {
		activity.startResetPassword(userName);
	}

	/**
	 * 开始重置密码
	 * 
	 * @param userName
	 *            用户名
	 */
	private void startResetPassword(String userName) {
		// 设置任务
		RequestTask sessionTask = new RequestTask(this, 3, 0, false);
		// The waiting dialog is created and bound to the task before the URL is set and before
		// start(), so the wait message is already visible when the request begins; startLogin
		// follows the same sequence.
		waitingDialog = new ProgressDialogHelper(this,sessionTask, null,
				this.getString(R.string.userlogin_waiting_msg));

		// 请稍侯...
		waitingDialog.show();

		// 任务向服务器发送重置密码的通知
		sessionTask.setUrl(buildResetPasswordUrl(userName));

		// 任务成功
		sessionTask.setResultListener(new ResetPwdSuccessListener(this));
		// 任务失败
		sessionTask.setCancelListener(new ResetPwdFailureListener(this));
		// Both listeners are attached before start(), so even an immediate result or cancellation
		// reaches them.
		sessionTask.start();
	}

	/**
	 * 登录
	 * 
	 * @param userName
	 * @param password
	 */
	public static void login(UserLoginActivity activity, String userName,
			String password) {

		activity.startLogin(userName, password);
	}

	/**
	 * 开始登录
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void startLogin(String userName, String password) {

		// 设置任务
		RequestTask sessionTask = new RequestTask(this, 3, 0, false);
		waitingDialog = new ProgressDialogHelper(this,sessionTask, null,
				this.getString(R.string.userlogin_waiting_msg));

		// 请稍侯...
		waitingDialog.show();

		// 任务向服务器发送登录通知
		sessionTask.setUrl(buildLoginUrl(userName, password));

		// 任务成功
		sessionTask.setResultListener(new LoginSuccessListener(this));
		// 任务失败
		sessionTask.setCancelListener(new LoginFailureListener(this));
		// 启动任务
		sessionTask.start();
	}

	/**
	 * 登录验证
	 * 
	 * @param usernameEdit
	 * @param passwordEdit
	 * @return
	 */
	public static boolean validateLogin(UserLoginActivity activity,
			EditText usernameEdit, EditText passwordEdit) {
		return activity.validateLoginInput(usernameEdit, passwordEdit);
	}

	/**
	 * 有效Login输入
	 * 
	 * @param usernameEdit
	 * @param passwordEdit
	 * @return
	 */
	private boolean validateLoginInput(EditText usernameEdit,
			EditText passwordEdit) {
		// Checks run in a fixed order and stop at the first failure, each showing one toast and
		// focusing the field concerned: empty phone, invalid mobile number, empty password, then a
		// password shorter than six characters. For example, a valid number with password "abc12"
		// (5 characters) fails only the last check. ret stays true only if every check passes.
		boolean ret = true;

		String inputString = usernameEdit.getText().toString();
		if (TextUtils.isEmpty(inputString)) {
			Toast.makeText(this, R.string.phone_numer_empty, Toast.LENGTH_SHORT).show();
			usernameEdit.requestFocus();
			ret = false;
		} else {
			// 是否手机号码
			if (!ProtocolUtils.isValidMobileNumber(inputString)) {
				Toast.makeText(this, R.string.phone_numer_invalidate, Toast.LENGTH_SHORT).show();
				usernameEdit.requestFocus();
				ret = false;
			} else {
				// 是否密码为空
				inputString = passwordEdit.getText().toString();
				if (TextUtils.isEmpty(inputString)) {
					Toast.makeText(this, R.string.password_empty, Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
					ret = false;
				} else if (inputString.length() < 6) {
					// 密码不足6位
					Toast.makeText(this, R.string.password_tooshort, Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * 通知服务器重置密码<br>
	 * 
	 * @param userName
	 *            用户名
	 * @return
	 */
	private String buildResetPasswordUrl(String userName) {

		// %s formats the int 100 as "100", and userName is inserted without escaping, so this
		// exact text is what the signing step receives.
		String content = String.format(
				"Action=ResetPassword&Imei=%s&UiVer=%s&MyVer=%s&User=%s",
				Utils.getDeviceId2(this), 100, "1.0.0", userName);
		// buildSignedQuery runs on the plain query text before Base64, so the encoded para value
		// carries the signed form.
		content = ProtocolUtils.buildSignedQuery(content);
		// getBytes() uses the platform default charset, and the Base64 text is appended after
		// para= without further escaping.
		String para = new String(Base64.encodeBase64(content.getBytes()));
		StringBuffer url = new StringBuffer();
		url.append("http://addressbook.example/service/ResetPassword?para=");
		url.append(para);
		String str = url.toString();

		return str;
	}

	/**
	 * 通知服务器登录<br>
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return
	 */
	private String buildLoginUrl(String userName, String password) {

		// 拼装登录请求参数
		String content = String.format(
				"Action=Login&Imei=%s&UiVer=%s&MyVer=%s&User=%s&Password=%s",
				Utils.getDeviceId2(this), 100, "1.0.0", userName,
				ProtocolUtils.encodeMessage(password));
		// The password was already passed through encodeMessage during formatting; this query goes
		// straight to Base64 with no buildSignedQuery step.
		String para = new String(Base64.encodeBase64(content.getBytes()));
		StringBuffer url = new StringBuffer();
		url.append("http://addressbook.example/service/Login?para=");
		url.append(para);
		String str = url.toString();

		return str;
	}
}
