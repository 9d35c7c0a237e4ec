package unnamed;

import com.qihoo360.kouxin.addressbook.service.DataService;

/**
 * Reloads once on start, then waits for wakeUp() before each further reload.
 */
public class CallsLogReloadThread
        implements Runnable
{
    
    final DataService service;
    
    private Thread    thread;
    
    private byte[]    lock;
    
    private boolean   pending;
    
    private volatile boolean  stopped;
    
    public CallsLogReloadThread(DataService service)
    {
        this.service = service;
        pending = false;
        lock = new byte[] { 0 };
    }
    
    public void start()
    {
        stopped = false;
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.setName("CLRThread");
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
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
            // Clearing pending under the lock makes run() reload once more after leaving wait().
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
                Utils.doNothing("DataService", "CallsLogReLoadThread ------------ waiting...");
                synchronized (lock)
                {
                    try
                    {
                        // Untimed wait; it ends only through wakeUp() or the interrupt from
                        // stop().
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
                Utils.doNothing("DataService", "CallsLogReLoadThread ------------ loading reload start !");
                // 不在循环而是等待唤醒
                synchronized (lock)
                {
                    pending = true;
                }
                // The merge and the rebuild use the freshly reloaded call logs, so these three
                // steps must stay in this order.
                DataService.localLoader.reloadCallLogs();
                DataService.contactStore.updateSortWeights();
                DataService.contactStore.clearQueryCaches();
                Utils.doNothing("DataService", "CallsLogReLoadThread ------------ loading reload finsih !");
            }
        }
    }
    
}
