/*
 * Opens the soft keyboard on the picker's search box. If the box is unfocusable it is first made
 * focusable, including in touch mode, and given focus, because showSoftInput does nothing for a
 * view without focus. Flag 2 is InputMethodManager.SHOW_FORCED.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class ShowKeyboardClickListener implements View.OnClickListener {
    final CreateNewChat activity;

    public ShowKeyboardClickListener(CreateNewChat activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!CreateNewChat.getSearchEditText(activity).isFocusable()) {
            CreateNewChat.getSearchEditText(activity).setFocusable(true);
            CreateNewChat.getSearchEditText(activity).setFocusableInTouchMode(true);
            CreateNewChat.getSearchEditText(activity).requestFocus();
        }
        CreateNewChat.getInputMethodManager(activity).showSoftInput(CreateNewChat.getSearchEditText(activity), 2);
    }
}
