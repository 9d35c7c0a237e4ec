/*
 * Answers the unbind confirmation: cancel does nothing, and confirm starts an UnbindTask titled
 * with the unbind string and run with no arguments.
 */
package unnamed;

import com.qihoo360.kouxin.R;

class UnbindConfirmCallback extends DialogCallback {
    final UnbindClickListener parent;

    UnbindConfirmCallback(UnbindClickListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onConfirm() {
        new UnbindTask(this.parent.settingsMain, this.parent.settingsMain,
                this.parent.settingsMain.getResources().getString(R.string.main_settings_unbind), "请稍候...").
                execute(new Void[0]);
    }
}
