/*
 * Holds one avatar in the shared image cache. state starts at 0, and the loader sets it to 2 with
 * bitmapRef filled, the pair ImageSetHandler needs before showing the bitmap.
 */
package unnamed;

import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;

public class CacheEntry
{
    final ActivityImagePoolBase pool;
    
    public SoftReference<Bitmap> bitmapRef;
    public int state;
    
    public CacheEntry(final ActivityImagePoolBase poolBase) {
        this.pool = poolBase;
        this.state = 0;
    }
}
