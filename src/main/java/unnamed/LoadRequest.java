/*
 * One avatar load job: ImageLoaderThread reads accountName, avatarPath, phoneNumber and loadType,
 * and ImageSetHandler sets the bitmap on imageView.
 */
package unnamed;

import android.widget.ImageView;

import com.qihoo360.kouxin.support.ActivityImagePoolBase;

public class LoadRequest
{
    final ActivityImagePoolBase pool;
    public String accountName;
    public String avatarPath;
    public int flags;
    public ImageView imageView;
    public int loadType;
    public String phoneNumber;
    
    public LoadRequest(final ActivityImagePoolBase poolBase) {
        this.pool = poolBase;
        this.loadType = 0;
        this.phoneNumber = null;
        this.flags = 0;
    }
}
