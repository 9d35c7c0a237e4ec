/*
 * Dialog key listener that consumes the search key and passes every other key on by returning
 * false; the event's action is not read, so both key-down and key-up are consumed.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageKeyListener2 implements DialogInterface.OnKeyListener {

    final DataManageActivity activity;

    public DataManageKeyListener2(DataManageActivity dataManageActivity) {
        this.activity = dataManageActivity;
    }

    // swallows the search key (84)
    @Override // android.content.DialogInterface.OnKeyListener
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == 84) {
            return true;
        }
        return false;
    }
}
