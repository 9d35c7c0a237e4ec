/*
 * Empties the picker's search box on tap; the null check makes a tap that comes before the search
 * view exists do nothing.
 */
package unnamed;

import android.view.View;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

public class ClearSearchClickListener2 implements View.OnClickListener {
    final CreateNewChat activity;

    public ClearSearchClickListener2(CreateNewChat activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (CreateNewChat.getSearchEditText(activity) != null) {
            CreateNewChat.getSearchEditText(activity).getText().clear();
        }
    }
}
