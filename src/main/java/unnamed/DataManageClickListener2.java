/*
 * Dialog click listener whose handler does nothing. The activity it holds is never read, so a
 * click has no effect beyond the dialog's own behaviour.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageClickListener2 implements DialogInterface.OnClickListener {
    final DataManageActivity activity;

    public DataManageClickListener2(DataManageActivity outer) {
        activity = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
