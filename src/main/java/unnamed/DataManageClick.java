/*
 * Dialog button listener holding a DataManageActivity; its onClick takes no action for any button.
 */
package unnamed;

import android.content.DialogInterface;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageClick implements DialogInterface.OnClickListener {
	final DataManageActivity activity;
	
	public DataManageClick(final DataManageActivity a) {
		super();
		this.activity = a;
	}
	
	@Override
	public void onClick(DialogInterface dialogInterface, int which) {

	}
}
