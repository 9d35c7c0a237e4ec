/*
 * Shows a three-row account menu for login, register and change password, and routes each row tap
 * either to a child activity or to a sign-out confirmation, depending on whether
 * SessionHolder.config reports a signed-in session. Child activities are launched for result with
 * codes 101, 102 and 103, and any child that returns successfully closes this menu as well. The
 * adapter is refreshed on every resume, so the rows reflect a session that may have changed while
 * a child was open.
 */
package com.qihoo360.kouxin.addressbook.backup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.SignOutDialogKeyListener;
import unnamed.SignOutConfirmListener;
import unnamed.SignOutCancelListener;
import unnamed.UserManageAdapter;
import unnamed.SessionHolder;

/**
 * 用户账号管理activity，有登录、注册和修改密码三项
 */
public class UserManageActivity extends ActivityBase implements
		AdapterView.OnItemClickListener {

	/**
	 * 注销会话对话框ID
	 */
	private final static int DIALOG_SIGN_OUT_ID = 108;

	private UserManageAdapter _adapter;
	/**
	 * 图标id数组
	 */
	private final int[] _iconIds = { R.drawable.userlogin,
			R.drawable.userregister, R.drawable.usermodifypwd };
	/**
	 * 标题id数组
	 */
	private final int[] _titleIds = { R.string.usermanage_login_title,
			R.string.userregister_title, R.string.usermodifypwd_title };

	/** List Item View */
	private ListView _listView;

	/**
	 * @return the adapter
	 */
	public static UserManageAdapter getAdapter(UserManageActivity activity) {
		return activity._adapter;
	}

	/**
	 * @return the iconIds
	 */
	public static int[] getIconIds(UserManageActivity activity) {
		return activity._iconIds;
	}

	/**
	 * @return the titleIds
	 */
	public static int[] getTitleIds(UserManageActivity activity) {
		return activity._titleIds;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	/*
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any RESULT_OK from the three request codes finishes this menu; a child that is cancelled
		// returns the user here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 101:
				finish();
				break;
			case 102:
				finish();
				break;
			case 103:
				finish();
				break;
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 去掉原来的LOGO
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 设置布局
		setContentView(R.layout.datamanage_user_manage);
		_listView = (ListView) findViewById(R.id.user_manage_listview);

		_adapter = new UserManageAdapter(this, this);
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(this);
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_SIGN_OUT_ID:
			dialog = createSignOutDialog();
			break;
		}

		return dialog;
	}

	public void onItemClick(AdapterView parent, View view, int position,
			long id) {
		
		// Signed in means config is non-null and its type is 1; a null config counts as signed
		// out.
		int sessionState = 0;
		
		if (SessionHolder.config != null) {
			if (SessionHolder.config.getType() == 1) {
				sessionState = 1;
			}
		}
		
		switch (position) {
		case 0: {
			// While signed in, the login row shows the sign-out prompt instead of opening the
			// login screen.
			if (sessionState == 1) {
				showDialog(DIALOG_SIGN_OUT_ID);
			} else {
				// 登录用户中心账号
				Intent intent = new Intent();
				intent.setClass(UserManageActivity.this,
						UserLoginActivity.class);
				UserManageActivity.this
						.startActivityForResult(
								intent,
								101);
			}
		}
			break;
		case 1: {
			// 注册用户中心账号
			Intent intent = new Intent();
			intent.setClass(this, UserRegisterActivity.class);
			this.startActivityForResult(intent,
					102);
		}
			break;
		// Tapping change password while signed out does nothing at all.
		case 2: {
			// 仅仅用户账号登录后，才允许修改密码
			if (sessionState == 1) {
				// 修改用户中心账号密码
				Intent intent = new Intent();
				intent.setClass(this, UserModifyPwdActivity.class);
				this.startActivityForResult(intent,
						103);
			}
		}
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	protected void onResume() {
		// The adapter is refreshed before super.onResume, so the list is redrawn with the current
		// session state, for example after a child returns without success.
		_adapter.notifyDataSetChanged();
		super.onResume();
	}

	private AlertDialog createSignOutDialog() {
		AlertDialog dialog = null;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		// With no session, the username slot in the confirmation message is filled with an empty
		// string.
		String username = SessionHolder.config != null ? SessionHolder.config
				.getValue() : "";
		
		builder.setTitle(R.string.datamanage_user_title);
		builder.setMessage(this.getResources().getString(R.string.usermanage_logout_confirm, username));
		builder.setCancelable(true);

		builder.setOnKeyListener(new SignOutDialogKeyListener(this));
		builder.setPositiveButton(android.R.string.ok,
				new SignOutConfirmListener(this));
		builder.setNegativeButton(android.R.string.cancel, new SignOutCancelListener(this));

		dialog = builder.create();

		return dialog;
	}
}
