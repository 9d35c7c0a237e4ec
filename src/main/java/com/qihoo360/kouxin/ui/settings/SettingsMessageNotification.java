/*
 * Shows five notification switches as buttons whose right-hand icon mirrors a boolean in default
 * shared preferences. The buttons, preferenceKeys and defaultValues are matched by index, so all
 * three must keep the same order and length. onCreate builds the buttons and gives each its own
 * touch listener, and onResume redraws the icons, with the two sound switches depending on the
 * message switches above them.
 */
package com.qihoo360.kouxin.ui.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityBase;

import unnamed.NotificationToggleListener;

public class SettingsMessageNotification extends ActivityBase {
    private Button[] itemButtons;

    private static final String[] preferenceKeys = { "notify_for_new_buddy", "notify_for_new_message",
            "notify_for_new_group_message", "sound_notify_for_new_message", "sound_notify_for_new_group_message" };

    /**
     * Used when a key was never stored, e.g. index 4, the group sound switch, starts off while
     * index 1 starts on.
     */
    private static final boolean[] defaultValues = { false, true, true, true, false };

    /**
     * Compares by reference and returns -1 for a button that is not in the array.
     */
    private int indexOfButton(Button button) {
        int ret = -1;
        int i = 0;
        while (i < itemButtons.length) {
            if (button == itemButtons[i]) {
                ret = i;
                break;
            }
            i++;
        }
        return ret;
    }

    public static int findButtonIndex(SettingsMessageNotification notification, Button button) {
        return notification.indexOfButton(button);
    }

    /**
     * Reads the key at buttonIndex with its matching default, draws the checked or unchecked icon,
     * and returns the value so onResume can gate dependent items; an index outside 0 to 4 throws.
     */
    private boolean applyCheckState(int buttonIndex) {
        Button button = itemButtons[buttonIndex];
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isChecked = preferences.getBoolean(preferenceKeys[buttonIndex], defaultValues[buttonIndex]);

        // 屏蔽/接受新消息提示
        if (isChecked) {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.checked, 0);
        } else {
            button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unchecked, 0);
        }
        return isChecked;
    }

    public static boolean refreshCheckState(SettingsMessageNotification notification, int buttonIndex) {
        return notification.applyCheckState(buttonIndex);
    }

    public static Button[] getItemButtons(SettingsMessageNotification notification) {
        return notification.itemButtons;
    }

    public static String[] getPreferenceKeys() {
        return preferenceKeys;
    }

    public static boolean[] getDefaultValues() {
        return defaultValues;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_message_notification);

        itemButtons = new Button[] { (Button)findViewById(R.id.settings_message_notification_item1),
                (Button)findViewById(R.id.settings_message_notification_item2),
                (Button)findViewById(R.id.settings_message_notification_item3),
                (Button)findViewById(R.id.settings_message_notification_item4),
                (Button)findViewById(R.id.settings_message_notification_item5) };
        for (int i = 0; i < itemButtons.length; ++i) {
            itemButtons[i].setOnTouchListener(new NotificationToggleListener(this));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyCheckState(0);
        boolean isItem2Checked = applyCheckState(1);
        boolean isItem3Cheked = applyCheckState(2);

        // 用户屏蔽/允许新消息提醒，更改子菜单是否响应的状态
        if (isItem2Checked) {

            // Item 3, the message sound switch, is drawn from its own stored value only while item
            // 1 is on; with defaults both are on.
            applyCheckState(3);

        } else {

            // With new-message alerts off, the sound switch is disabled and drawn unchecked
            // whatever its stored value is.
            itemButtons[3].setEnabled(false);
            itemButtons[3].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unchecked, 0);

        }
        if (isItem3Cheked) {

            // Item 4 follows item 2 the same way; with defaults item 2 is on and item 4 is drawn
            // unchecked from its false default.
            applyCheckState(4);

        } else {

            itemButtons[4].setEnabled(false);
            itemButtons[4].setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.unchecked, 0);

        }
    }
}
