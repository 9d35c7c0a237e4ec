package unnamed;

import android.database.ContentObserver;
import android.os.Handler;

import com.qihoo360.kouxin.addressbook.service.DataService;

public class ContactsChangeObserver
        extends ContentObserver
{
    
    final DataService service;
    
    // 构造函数
    public ContactsChangeObserver(DataService service)
    {
        // The Handler binds onChange to the constructing thread's Looper.
        super(new Handler());
        this.service = service;
    }
    
    // 当监听到联系人数据发生改变的时候 会触发此方法
    @Override
    public void onChange(boolean selfChange)
    {
        super.onChange(selfChange);
        
        try //降速
        {
            // This blocks the Handler's thread for 500 ms per change. An interrupt only cuts the
            // delay short.
            Thread.sleep(500);
        }
        catch (Exception e)
        {
        }
        
        DataService.CONTACTS_DATA_CHANGE(service);
    }
    
}
