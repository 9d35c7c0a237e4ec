package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.addressbook.service.DataService;

public class CallsLogChangeObserver
        extends ContentObserver
{
    
    final DataService service;
    
    public CallsLogChangeObserver(DataService service)
    {
        // The Handler binds to the constructing thread's Looper, so this must be built on a thread
        // that has one.
        super(new Handler());
        this.service = service;
    }
    
    @Override
    public void onChange(boolean selfChange)
    {
        Utils.doNothing("DataService", "CallsLogChangeObserver onChange -------- " + selfChange + " " + DataService.getRecordObserver());
        super.onChange(selfChange);
        DataService.getRecordObserver().wakeUp();
        // Both flags are set on every change, including self-caused ones.
        SyncFlags.callLogDirty = true;
        SyncFlags.contactsDirty = true;
    }
}
