/*
 * Reads the edited name, trims it, and either saves it through BuddyDetail.updateBuddyName or
 * shows a long toast. The toast reports an empty name or one that is too long, and in both cases
 * nothing is saved.
 */
package unnamed;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.qihoo360.kouxin.ui.buddy.BuddyDetail;

public class BuddyNameEditConfirmListener implements DialogInterface.OnClickListener {

    final BuddyDetail detail;

    final EditText nameEdit;

    public BuddyNameEditConfirmListener(BuddyDetail detail, EditText nameEdit) {
        this.detail = detail;
        this.nameEdit = nameEdit;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // Trimming first makes a name made only of spaces count as empty.
        String name = this.nameEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(name)) {
            // The limit applies after trimming: 32 characters save, 33 show the too-long toast.
            if (name.length() > 32) {
                Toast.makeText(this.detail, "联系人名过长", Toast.LENGTH_LONG).show();
            } else if (name.length() <= 0) {
                Toast.makeText(this.detail, "联系人名不能为空", Toast.LENGTH_LONG).show();
            } else {
                BuddyDetail.updateBuddyName(this.detail, name);
            }
        } else {
            Toast.makeText(this.detail, "联系人名不能为空", Toast.LENGTH_LONG).show();
        }
    }
}
