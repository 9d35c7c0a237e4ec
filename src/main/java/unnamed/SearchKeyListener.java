/*
 * Returning true for KEYCODE_SEARCH consumes both its down and up events, so the dialog never acts
 * on the search key; every other key returns false and gets the dialog's default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

/**
 * 拦截搜索键的对话框按键监听
 *
 */
public class SearchKeyListener implements DialogInterface.OnKeyListener {

    final DataManageActivity activity;

    /**
     * 构造函数
     * @param activity activity
     */
    public SearchKeyListener(DataManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }
        return false;
    }
}
