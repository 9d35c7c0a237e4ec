package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo360.kouxin.addressbook.service.DataService;

/**
 * Dispatches on msg.what. Unknown codes do nothing except the shared reset at the end.
 */
public class DataServiceHandler
        extends Handler
{
    
    final DataService service;
    
    public DataServiceHandler(DataService service, Looper looper)
    {
        super(looper);
        this.service = service;
    }
    
    @Override
    public void handleMessage(Message msg)
    {
        
        int type = msg.what;
        
        // Read once before dispatch. Cases 3, 4, 5, 7 and 8 use it.
        long contactId = DataService.getContactId();
        Utils.doNothing("DataService", "handleMessage ----------------- type:" + type + " contactId:" + contactId);
        
        switch (type)
        {
            case 1:
            {
                DataService.initService(service, service);
                break;
            }
            
            case 2:
            {
                // Every case except 1 wakes the syncer before doing its work.
                DataService.getSyncer().wakeUp();
                DataService.loadContactsFor(service, service, false);
                break;
            }
            
            case 3:
            {
                DataService.getSyncer().wakeUp();
                DataService.refreshContactFor(service, service, contactId);
                break;
            }
            
            // Cases 4 and 5 make the same call, as do cases 2 and 6.
            case 4:
            {
                DataService.getSyncer().wakeUp();
                DataService.deleteContactFor(service, service, contactId);
                break;
            }
            
            case 5:
            {
                DataService.getSyncer().wakeUp();
                DataService.deleteContactFor(service, service, contactId);
                break;
            }
            
            case 6:
            {
                DataService.getSyncer().wakeUp();
                DataService.loadContactsFor(service, service, false);
                break;
            }
            case 7:
            {
                DataService.getSyncer().wakeUp();
                // Case 7 passes the last upload time and no sync key. Case 8 passes -1 and the
                // current sync key.
                DataService.removeContactFor(service, service, contactId, DataService.getLastUploadTime(), null);
                break;
            }
            
            case 8:
            {
                DataService.getSyncer().wakeUp();
                DataService.removeContactFor(service, service, contactId, -1L, DataService.getSyncKey());
                break;
            }
        
        }
        
        // 重置请求参数
        DataService.setMsgWhat(2);
        // The reset runs after every message, so values set for one request are cleared before the
        // next is handled here.
        DataService.setContactId(-1L);
        DataService.setSyncKey((String) null);
        DataService.setSortMode(-1);
        super.handleMessage(msg);
        
    }
    
}
