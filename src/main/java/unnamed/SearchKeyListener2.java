/*
 * Dialog key listener that consumes the search key and passes every other key on, so the search
 * key never reaches the dialog's default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class SearchKeyListener2 implements android.content.DialogInterface.OnKeyListener {
    final DataManageActivity activity;

    public SearchKeyListener2(DataManageActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
