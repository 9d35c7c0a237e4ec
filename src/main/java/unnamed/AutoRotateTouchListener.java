/*
 * Toggles the turn_off_auto_rotation preference when a tagged settings row is released. On release
 * it resets the background to the empty state, inverts the flag read from AccountPrefs, updates
 * the status text and requested orientation when the view is the auto-rotation row, then commits
 * the new value under the view's tag in the default preferences.
 */
package unnamed;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.ui.settings.SettingsMain;

public class AutoRotateTouchListener implements View.OnTouchListener {
    final SettingsMain settingsMain;

    public AutoRotateTouchListener(SettingsMain settingsMain) {
        super();
        this.settingsMain = settingsMain;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean turnOff;
        // Action codes 0, 1 and 3 are MotionEvent DOWN, UP and CANCEL; only UP does any work here.
        if (event.getAction() == 0) {
        } else if (event.getAction() == 1) {
            int[] emptyState = new int[1];
            emptyState[0] = android.R.attr.state_empty;
            view.getBackground().setState(emptyState);
            if (!((view.getTag() == null) || (((String) view.getTag()).length() <= 0))) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.settingsMain);
                // A tagged view with any other tag returns false, so that release is not consumed.
                if (!"turn_off_auto_rotation".equals(((String) view.getTag()))) {
                    return false;
                }
                if (!AccountPrefs.getInstance(this.settingsMain).isTurnOffAutoRotation()) {
                    // turnOff is the inverse of the stored flag; when true the activity is set to
                    // orientation 1, portrait, otherwise to -1, unspecified.
                    turnOff = true;
                } else {
                    turnOff = false;
                }
                if (view == SettingsMain.getAutoRotationView(this.settingsMain)) {
                    if (turnOff) {
                        SettingsMain.getAutoRotationStatusView(this.settingsMain).setText(R.string.open);
                        this.settingsMain.setRequestedOrientation(1);
                    } else {
                        SettingsMain.getAutoRotationStatusView(this.settingsMain).setText(R.string.close);
                        this.settingsMain.setRequestedOrientation(-1);
                    }
                }
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(((String) view.getTag()), turnOff);
                editor.commit();
            }
        } else if (event.getAction() == 3) {
        }

        // Returning true consumes DOWN, CANCEL, untagged releases and handled releases alike.
        return true;
    }
}
