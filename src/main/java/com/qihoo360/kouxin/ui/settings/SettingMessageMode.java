/*
 * Lets the user pick one of three message modes, offered both as radio buttons and as row layouts
 * that do the same when tapped. onCreate checks the button for the stored mode before attaching
 * listeners. Any later pick runs switchMode, which saves the mode, closes the screen and shows a
 * toast naming the new mode.
 */
package com.qihoo360.kouxin.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.AppEnv;

public class SettingMessageMode extends ActivityBase implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    RadioButton smartModeButton;
    RadioButton saveModeButton;
    RadioButton offlineModeButton;
    LinearLayout smartModeLayout;
    LinearLayout saveModeLayout;
    LinearLayout offlineModeLayout;

    // Message modes: 1 = smart, 2 = save, 3 = offline
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_message_mode);

        smartModeButton = (RadioButton) findViewById(R.id.ckb_smart_mode);
        saveModeButton = (RadioButton) findViewById(R.id.ckb_save_mode);
        offlineModeButton = (RadioButton) findViewById(R.id.ckb_offline_mode);

        // A stored value outside 1 to 3 leaves every button unchecked.
        int mode = AppEnv.getMessageMode(getApplicationContext());
        switch (mode) {
            case 1:
                smartModeButton.setChecked(true);
                break;
            case 2:
                saveModeButton.setChecked(true);
                break;
            case 3:
                offlineModeButton.setChecked(true);
                break;
        }
        // Listeners are attached only after the initial check, so restoring the stored mode does
        // not itself call switchMode and close the screen at once.
        smartModeButton.setOnCheckedChangeListener(this);
        saveModeButton.setOnCheckedChangeListener(this);
        offlineModeButton.setOnCheckedChangeListener(this);

        smartModeLayout = (LinearLayout) findViewById(R.id.ll_smart_mode);
        saveModeLayout = (LinearLayout) findViewById(R.id.ll_save_mode);
        offlineModeLayout = (LinearLayout) findViewById(R.id.ll_offline_mode);

        smartModeLayout.setOnClickListener(this);
        saveModeLayout.setOnClickListener(this);
        offlineModeLayout.setOnClickListener(this);
    }

    /**
     * Reads the mode back from storage, so after a save it names the new mode; any other value
     * yields an empty string and the toast text starts with the comma.
     */
    private String getModeLabel() {
        String modeName = "";
        int mode = AppEnv.getMessageMode(getApplicationContext());
        switch (mode) {
            case 1:
                modeName = getString(R.string.main_settings_message_mode_qmsg);
                break;
            case 2:
                modeName = getString(R.string.main_settings_message_mode_msg);
                break;
            case 3:
                modeName = getString(R.string.main_settings_message_mode_sms);
                break;
        }
        return modeName;
    }

    /**
     * Modes 1 and 2 reset settings to defaults before saving; mode 3 skips the reset and instead
     * turns on offline mode in SettingsMain after saving. Any other value saves nothing but still
     * finishes and shows the toast.
     */
    private void switchMode(int mode) {
        switch (mode) {
            case 1:
                AppEnv.resetToDefaults(SettingMessageMode.this);
                AppEnv.saveMessageMode(getApplicationContext(), 1);
                break;
            case 2:
                AppEnv.resetToDefaults(SettingMessageMode.this);
                AppEnv.saveMessageMode(getApplicationContext(), 2);
                break;
            case 3:
                AppEnv.saveMessageMode(getApplicationContext(), 3);
                SettingsMain.setOfflineMode(SettingMessageMode.this, true);
                break;
            default:
                break;
        }
        finish();
        // Built after the save, so getModeLabel reports the mode just stored, e.g. a switch to 2
        // shows the label for mode 2.
        Toast.makeText(getApplicationContext(), getModeLabel() + ",已切换成功.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
        // Unchecking the other two buttons can fire this listener again with isChecked false; this
        // guard ignores those calls, so a pick reaches switchMode once.
        if (isChecked) {
            if (smartModeButton.equals((RadioButton) checkbox)) {
                saveModeButton.setChecked(false);
                offlineModeButton.setChecked(false);
                switchMode(1);
            } else if (saveModeButton.equals((RadioButton) checkbox)) {
                smartModeButton.setChecked(false);
                offlineModeButton.setChecked(false);
                switchMode(2);
            } else if (offlineModeButton.equals((RadioButton) checkbox)) {
                smartModeButton.setChecked(false);
                saveModeButton.setChecked(false);
                switchMode(3);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Tapping a row switches directly without checking its radio button; the view is matched
        // against the three stored layouts.
        if (smartModeLayout.equals((LinearLayout) view)) {
            switchMode(1);
        } else if (saveModeLayout.equals((LinearLayout) view)) {
            switchMode(2);
        } else if (offlineModeLayout.equals((LinearLayout) view)) {
            switchMode(3);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

}
