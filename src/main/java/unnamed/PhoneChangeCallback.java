/*
 * Runs when the connection-off warning is confirmed for a phone change: it calls
 * AppEnv.resetToDefaults, then opens the "PN" edit dialog.
 */
package unnamed;

import com.qihoo360.kouxin.ui.settings.SettingMyAccount;

class PhoneChangeCallback extends DialogCallback{
	final PhoneClickListener parent;

	PhoneChangeCallback(PhoneClickListener parent){
		this.parent = parent;
	}

	@Override
	public void onConfirm() {
		AppEnv.resetToDefaults(this.parent.account);
		SettingMyAccount.openEditDialog(parent.account,"请输入新的手机号","PN");
	}

	@Override
	public void onCancel() {
	}
}
