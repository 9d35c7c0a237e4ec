/*
 * Dialog button handler that deletes every call-log entry whose number equals the detail screen's
 * phone number, then closes that screen.
 */
package unnamed;

import android.content.DialogInterface;
import android.provider.CallLog;

import com.qihoo360.kouxin.addressbook.ui.CallsLogDetail;

public class CallLogDeleteListener implements DialogInterface.OnClickListener {
    final CallsLogDetail detail;
    private CallLogDeleteListener(CallsLogDetail detail1) {
        detail = detail1;
    }

    public CallLogDeleteListener(CallsLogDetail detail1, CallsLogDetailAccess access) {
        this(detail1);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    	// The delete call returns before finish runs, so the screen closes only after the rows are
    	// removed.
    	detail.getContentResolver().delete(
    		CallLog.Calls.CONTENT_URI, "number=?", 
    		new String[] { CallsLogDetail.getPhoneNumber(detail) }
    	);
    	detail.finish();
    }

}
