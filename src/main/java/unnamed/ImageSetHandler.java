/*
 * UI-side handler for loader posts, where each message carries a LoadRequest. Its ImageView is
 * first reset to the photo_big placeholder. It then gets the cached bitmap if that phone number's
 * CacheEntry has state 2 and its soft reference still holds a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.kouxin.R;
import com.qihoo360.kouxin.support.ActivityImagePoolBase;

public class ImageSetHandler extends Handler
{
    final ActivityImagePoolBase pool;
    
    public ImageSetHandler(final ActivityImagePoolBase poolBase) {
        this.pool = poolBase;
    }
    
    @Override
    public void handleMessage(final Message message) {
        // Failures are swallowed, leaving the view as it was or showing the placeholder.
        try {
            final LoadRequest loadRequest = (LoadRequest)message.obj;
            loadRequest.imageView.setImageResource(R.drawable.photo_big);
            if (!TextUtils.isEmpty((loadRequest).phoneNumber)) {
                final CacheEntry china = (CacheEntry) ActivityImagePoolBase.imageCache.get((loadRequest).phoneNumber);
                if (china != null && 2 == (china).state && (china).bitmapRef.get() != null) {
                    loadRequest.imageView.setImageBitmap((Bitmap) china.bitmapRef.get());
                }
            }
        }
        catch (Exception ex) {}
    }
}
