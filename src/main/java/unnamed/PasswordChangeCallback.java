/*
 * Runs when the connection-off warning is confirmed for a password change: it calls
 * AppEnv.resetToDefaults, then opens the "PD" edit dialog.
 */
package unnamed;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

class PasswordChangeCallback extends DialogCallback{
	final PasswordClickListener parent;

	PasswordChangeCallback(PasswordClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onConfirm() {
		AppEnv.resetToDefaults(this.parent.account);
		SettingMyAccount.openEditDialog(parent.account,"修改密码","PD");
	}

	@Override
	public void onCancel() {
	}
}
