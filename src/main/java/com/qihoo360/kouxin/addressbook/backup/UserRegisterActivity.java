/*
 * Runs the registration screen: it prefills the phone-number field from AccountPrefs, validates
 * the phone number and password pair, and sends a signed, Base64-encoded Register query while a
 * waiting dialog is shown. The register button's listener and the request listeners can reach the
 * private state through the static wrappers validateRegister, register and finishWithOk, and
 * through the phone-number and password setters. The weak-password dialog (ID 109) is built on
 * demand, with OK and cancel listeners that receive this activity. A RESULT_OK finish lets
 * UserManageActivity, which launches this screen with code 102, close as well.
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
import android.widget.Toast;

import com.qihoo360.kouxin.R;

import org.apache.commons.codec.binary.Base64;

import unnamed.RegisterButtonClickListener;
import unnamed.RegisterSuccessListener;
import unnamed.RegisterFailureListener;
import unnamed.UserRegisterHandler;
import unnamed.SearchKeyListener3;
import unnamed.UsernameConfirmListener;
import unnamed.DismissClickListener;
import unnamed.RequestTask;
import unnamed.ProtocolUtils;
import unnamed.ProgressDialogHelper;
import unnamed.AccountPrefs;
import unnamed.Utils;

/**
 * 用户注册Activity
 */
public class UserRegisterActivity extends Activity {

	/**
	 * 弱密码提示对话框ID
	 */
	private final static int DIALOG_WEEK_PASSWORD_ID = 109;
	/**
	 * 电话号码
	 */
	private String phoneNumber;
	/**
	 * 输入密码
	 */
	private String password;
	/**
	 * 输入用户名
	 */
	public EditText usernameEdit;
	/**
	 * 请稍等的对话框
	 */
	private ProgressDialogHelper waitingDialog = null;
	/**
	 * 消息处理Handler
	 */
	private Handler handler = new UserRegisterHandler(this);

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, otherwise Android rejects the
		// feature request.
		super.onCreate(savedInstanceState);
		
		// 去掉原来的LOGO
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		setContentView(R.layout.datamanage_user_register);
		this.usernameEdit = (EditText) findViewById(R.id.username_edit);

		// 恢复注册用户中心账号信息
		String accountInfo = AccountPrefs.getInstance(this).getAccountInfo().getAvatarUrl();
		// Only a non-empty stored value is copied; otherwise the field keeps its initial text from
		// the layout.
		if (!TextUtils.isEmpty(accountInfo)) {
			this.usernameEdit.setText(accountInfo);
		}

		View registerBtnView = findViewById(R.id.register_btn);

		// 初始化注册按钮点击事件
		registerBtnView.setOnClickListener(new RegisterButtonClickListener(this));
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Any ID other than 109 yields null, meaning no dialog exists for that ID.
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
		// Returning true swallows the search key; other keys get default handling.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 提示弱密码的对话框
	 * 
	 * @return
	 */
	private AlertDialog createShowWeekPasswordDialog() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.userregister_ok);
		builder.setMessage(R.string.userregister_week_password_message);
		// Cancelable, so back can dismiss it unless the key listener consumes that key.
		builder.setCancelable(true);

		builder.setOnKeyListener(new SearchKeyListener3(this));
		builder.setPositiveButton(R.string.zh_cn_OK, new UsernameConfirmListener(this));
		builder.setNegativeButton(R.string.zh_cn_Cancel, new DismissClickListener(this));

		dialog = builder.create();

		return dialog;
	}

	/**
	 * @return the phoneNumber
	 */
	public static String getPhoneNumber(UserRegisterActivity activity) {
		return activity.phoneNumber;
	}

	/**
	 * @param phoneNumber
	 *            the phoneNumber to set
	 */
	public static String setPhoneNumber(UserRegisterActivity activity,
			String phoneNumber) {
		// Stores and returns the value, so callers can set it and use it in one expression.
		activity.phoneNumber = phoneNumber;
		return phoneNumber;
	}

	/**
	 * @return the password
	 */
	public static String getPassword(UserRegisterActivity activity) {
		return activity.password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public static String setPassword(UserRegisterActivity activity,
			String password) {
		activity.password = password;
		return password;
	}

	/**
	 * @return the waitingDialog
	 */
	public static ProgressDialogHelper getWaitingDialog(
			UserRegisterActivity activity) {
		return activity.waitingDialog;
	}

	/**
	 * @param waitingDialog
	 *            the waitingDialog to set
	 */
	public static ProgressDialogHelper setWaitingDialog(
			UserRegisterActivity activity, ProgressDialogHelper waitingDialog) {
		activity.waitingDialog = waitingDialog;
		return waitingDialog;
	}

	/**
	 * @return the handler
	 */
	public static Handler getHandler(UserRegisterActivity activity) {
		return activity.handler;
	}

    public static void finishWithOk(UserRegisterActivity activity) {
        // Lets other classes trigger the private finish, which sets RESULT_OK with no data Intent.
        activity.setResultAndFinish();
    }

	private void setResultAndFinish() {
		// 设置返回结果
		this.setResult(RESULT_OK, null);
		finish();
	}

	/**
	 * 注册
	 * 
	 * @param usernameString
	 * @param passwordString
	 */
	public static void register(UserRegisterActivity activity,
			String usernameString, String passwordString) {
		activity.startRegister(usernameString, passwordString);
	}

	/**
	 * 开始注册
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 */
	private void startRegister(String userName, String password) {

		// 设置任务
		RequestTask sessionTask = new RequestTask(this, 3, 0, false);
		// Same order as the other account screens: the waiting dialog is bound to the task and
		// shown first, then the URL is set, then the listeners, then start(). This way the dialog
		// is up and both outcomes are handled before the request runs.
		waitingDialog = new ProgressDialogHelper(this, sessionTask, null, this
				.getString(R.string.userregister_waiting_msg));

		// 请稍侯...
		waitingDialog.show();

		// 任务向服务器发送注册通知
		sessionTask.setUrl(buildRegisterUrl(userName, password));

		// 任务成功
		sessionTask.setResultListener(new RegisterSuccessListener(this));
		// 任务失败
		sessionTask.setCancelListener(new RegisterFailureListener(this));

		// 启动任务
		sessionTask.start();
	}

	/**
	 * 注册验证
	 * 
	 * @param usernameEdit
	 * @param passwordEdit
	 * @param confirmPasswordEdit
	 * @return
	 */
	public static boolean validateRegister(UserRegisterActivity activity,
			EditText usernameEdit, EditText passwordEdit,
			EditText confirmPasswordEdit) {
		return activity.validateRegisterInput(usernameEdit, passwordEdit,
				confirmPasswordEdit);
	}

	/**
	 * 有效注册输入
	 * 
	 * @param usernameEdit
	 * @param passwordEdit
	 * @param confirmPasswordEdit
	 * @return
	 */
	private boolean validateRegisterInput(EditText usernameEdit,
			EditText passwordEdit, EditText confirmPasswordEdit) {
		// The phone number is checked first (non-empty, then isValidMobileNumber), then the
		// password (isLatin1, matches the confirmation, at least six characters). The first
		// failure shows its toast, focuses its field and skips the remaining checks. For example,
		// "abc123" with confirmation "abc124" fails on the mismatch and focuses the password
		// field.
		boolean ret = true;

		String inputString = usernameEdit.getText().toString();
		if (TextUtils.isEmpty(inputString)) {
			Toast.makeText(this, R.string.phone_numer_empty,
					Toast.LENGTH_SHORT).show();
			usernameEdit.requestFocus();
			ret = false;
		} else {
			// 是否手机号码
			if (!ProtocolUtils.isValidMobileNumber(inputString)) {
				Toast.makeText(this, R.string.phone_numer_invalidate,
						Toast.LENGTH_SHORT).show();
				usernameEdit.requestFocus();
				ret = false;
			} else {
				// 密码输入
				inputString = passwordEdit.getText().toString();
				String confirmPassword = confirmPasswordEdit.getText()
						.toString();
				// 是否有效密码
				if (!ProtocolUtils.isLatin1(inputString)) {
					Toast.makeText(this, R.string.password_invalidate,
							Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
					ret = false;
				}
				// 是否密码相匹配
				else if (!inputString.equals(confirmPassword)) {
					Toast.makeText(this, R.string.password_mismatch,
							Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
					ret = false;
				}

				// 密码过短
				else if (inputString.length() < 6) {
					Toast.makeText(this, R.string.password_tooshort,
							Toast.LENGTH_SHORT).show();
					passwordEdit.requestFocus();
					ret = false;
				}
			}
		}

		return ret;
	}

	/**
	 * 通知服务器注册<br>
	 * 
	 * @param userName
	 *            用户名
	 * @param password
	 *            密码
	 * @return
	 */
	private String buildRegisterUrl(String userName, String password) {

		// 拼装注册请求参数
		String content = String.format(
				"Action=Register&Imei=%s&UiVer=%s&MyVer=%s&User=%s&Password=%s",
				Utils.getDeviceId2(this), 100, "1.0.0", userName,
				ProtocolUtils.encodeMessage(password));
		// The formatted query, with the password already passed through encodeMessage, is signed
		// by buildSignedQuery before Base64 encoding, so the signed form is what ends up inside
		// para.
		content = ProtocolUtils.buildSignedQuery(content);
		// getBytes() uses the platform default charset; the Base64 text is appended after para=
		// without further escaping.
		String para = new String(Base64.encodeBase64(content.getBytes()));
		StringBuffer url = new StringBuffer();
		url.append("http://addressbook.example/service/Register?para=");
		url.append(para);
		String str = url.toString();

		return str;
	}
}
