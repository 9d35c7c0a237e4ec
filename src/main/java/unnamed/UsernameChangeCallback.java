/*
 * Runs when the connection-off warning is confirmed for a username change: it calls
 * AppEnv.resetToDefaults, then opens the "NM" edit dialog.
 */
package unnamed;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

class UsernameChangeCallback extends DialogCallback{
	final UsernameClickListener parent;

	UsernameChangeCallback(UsernameClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onConfirm() {
		AppEnv.resetToDefaults(this.parent.account);
		SettingMyAccount.openEditDialog(parent.account,"请输入新的用户名","NM");
	}

	@Override
	public void onCancel() {
	}
}
