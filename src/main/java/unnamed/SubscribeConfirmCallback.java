/*
 * Continues the subscribe click after the connection-off warning. On confirm it calls
 * AppEnv.resetToDefaults on the buddy list and then opens the subscription confirmation screen; on
 * cancel, nothing happens.
 */
package unnamed;

import android.content.Intent;

import com.qihoo360.kouxin.ui.buddy.BuddySubscribeConfirmation;

class SubscribeConfirmCallback extends DialogCallback {

    final BuddyListSubscribeClickListener listener;

    SubscribeConfirmCallback(BuddyListSubscribeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirm() {
        AppEnv.resetToDefaults(this.listener.list);
        Intent intent = new Intent(this.listener.list.getApplicationContext(), BuddySubscribeConfirmation.class);
        this.listener.list.startActivity(intent);
    }

    @Override
    public void onCancel() {
    }
}
