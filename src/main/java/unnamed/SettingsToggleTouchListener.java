/*
 * Drives the check-style rows on the settings screen through their touch events. Press shows the
 * pressed state on the background and left icon; release clears it, works out the row's new
 * checked value from its tag, sets the right-hand check icon, applies the offline-mode or
 * auto-rotation side effect and commits the value under the tag; cancel only clears the visual
 * state. Turning networking off asks for confirmation through MutableButtonDialog and
 * LogoutConfirmCallback, which can revert the saved value.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class SettingsToggleTouchListener implements View.OnTouchListener {
    /**
     * Read directly by LogoutConfirmCallback to reach the settings views.
     */
    final SettingsMain settingsMain;

    public SettingsToggleTouchListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean checked;
        // The view must be a TextView; index 0 of getCompoundDrawables is the left icon, which may
        // be null.
        Drawable leftDrawable = ((TextView) view).getCompoundDrawables()[0];
        if (event.getAction() == 0) {
            int[] pressedState = new int[1];
            pressedState[0] = android.R.attr.state_pressed;
            view.getBackground().setState(pressedState);
            if (leftDrawable != null) {
                leftDrawable.setState(pressedState);
            }
        } else if (event.getAction() == 1) {
            int[] emptyState = new int[1];
            emptyState[0] = android.R.attr.state_empty;
            view.getBackground().setState(emptyState);
            // Untagged rows only change their background state and are never saved.
            if ((view.getTag() != null) && (((String) view.getTag()).length() > 0)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.settingsMain);
                String tag = (String) view.getTag();
                if ("turn_off_connection".equals(tag)) {
                    // turn_off_connection is inverted from the default preferences, auto rotation
                    // from AccountPrefs, and any other tag is set to true rather than toggled.
                    if (!prefs.getBoolean(((String) view.getTag()), false)) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                } else if ("turn_off_auto_rotation".equals(tag)) {
                    if (!AccountPrefs.getInstance(this.settingsMain).isTurnOffAutoRotation()) {
                        checked = true;
                    } else {
                        checked = false;
                    }
                } else {
                    checked = true;
                }
                int checkIcon = checked ? R.drawable.checked : R.drawable.unchecked;
                // The checked icon is shown before the confirmation dialog;
                // LogoutConfirmCallback.onCancel restores the unchecked icon if the user backs
                // out.
                if (view == SettingsMain.getOfflineModeView(this.settingsMain)) {
                    SettingsMain.getOfflineModeView(this.settingsMain).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.settings_item_icon_mode_offline, 0, checkIcon, 0);
                    if (checked) {
                        LogoutConfirmCallback callback = new LogoutConfirmCallback(this);
                        new MutableButtonDialog(this.settingsMain, 0, "关闭联网功能", "关闭后您将无法收发口信信息，确定要关闭联网功能？",
                                "确定", "取消", callback).show();
                    } else {
                        // Unchecking sends the login broadcast straight away, without a dialog.
                        this.settingsMain.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.login"));
                    }
                } else if (view == SettingsMain.getAutoRotationView(this.settingsMain)) {
                    SettingsMain.getAutoRotationView(this.settingsMain).setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.settings_item_icon_auto_rotate, 0, checkIcon, 0);
                    if (checked) {
                        // Orientation 1 locks the activity to portrait; -1 returns it to
                        // unspecified.
                        this.settingsMain.setRequestedOrientation(1);
                    } else {
                        this.settingsMain.setRequestedOrientation(-1);
                    }
                }
                // The value is committed on release even while the confirmation dialog is still
                // open, so a later cancel has to overwrite it.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(((String) view.getTag()), checked);
                editor.commit();
                if (leftDrawable != null) {
                    leftDrawable.setState(emptyState);
                }
            }
        } else if (event.getAction() == 3) {
            int[] emptyState = new int[1];
            emptyState[0] = android.R.attr.state_empty;
            view.getBackground().setState(emptyState);
            if (leftDrawable != null) {
                leftDrawable.setState(emptyState);
            }
        }

        // Every event is consumed, including the DOWN that starts the gesture, so the view's own
        // click handling is not reached.
        return true;
    }
}
