/*
 * Dialog key listener for a DataManageActivity that swallows the search key by reporting it
 * handled, while every other key goes to the dialog's default handling.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import com.qihoo360.kouxin.addressbook.backup.DataManageActivity;

public class DataManageKeyListener implements DialogInterface.OnKeyListener
{
	final DataManageActivity activity;
	
	public DataManageKeyListener(DataManageActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public boolean onKey(DialogInterface dialog, int code, KeyEvent event)
	{
		if(code == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}
}
