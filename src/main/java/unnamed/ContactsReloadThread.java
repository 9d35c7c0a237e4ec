package unnamed;

import com.qihoo360.kouxin.addressbook.service.DataService;

/**
 * Reloads contacts once on start, then waits for wakeUp() before each further reload.
 */
public class ContactsReloadThread
        implements Runnable
{
    
    final DataService service;
    
    private Thread    thread;
    
    private byte[]    lock;
    
    private boolean   pending;                   // 是否暂停 true 暂停 false 开始
    
    private volatile boolean  stopped;           // 是否已经停止
                                                  
    public ContactsReloadThread(DataService service)
    {
        this.service = service;
        pending = false;
        // The empty array serves only as the monitor for wait() and notifyAll().
        lock = new byte[0];
    }
    
    public void start()
    {
        stopped = false;
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.setName("CRThread");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
        Utils.doNothing("DataService", "ContactsReLoadThread ------------ start");
    }
    
    public void stop()
    {
        stopped = true;
        if (thread != null)
        {
            // The interrupt ends a pending wait(). The exception is caught and the loop then sees
            // stopped and exits.
            thread.interrupt();
        }
        thread = null;
    }
    
    public void wakeUp()
    {
        
        synchronized (lock)
        {
            // Clearing pending under the lock makes run() reload again after leaving wait().
            pending = false;
            lock.notifyAll();
        }
        
    }
    
    @Override
    public void run()
    {
        while (!stopped)
        {
            if (pending)
            {
                Utils.doNothing("DataService", "ContactsReLoadThread ------------ waiting...");
                synchronized (lock)
                {
                    try
                    {
                        // Untimed wait; only wakeUp() or stop() ends it.
                        if (pending)
                        {
                            lock.wait();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            else
            {
                Utils.doNothing("DataService", "ContactsReLoadThread ------------ loading reload start !");
                
                // 不在循环而是等待唤醒
                synchronized (lock)
                {
                    pending = true;
                }
                
                DataService.contactStore.reload();
                
                Utils.doNothing("DataService", "ContactsReLoadThread ------------ loading reload finsih !");
            }
        }
    }
    
}
