/*
 * Dialog button handler holding a DataManageActivity; a click runs no code of its own.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class EmptyDialogClickListener2 implements DialogInterface.OnClickListener {
		final DataManageActivity activity;

		public EmptyDialogClickListener2(DataManageActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
}
