/*
 * Receiver that drops a buddy's avatar from the shared imageCache when the buddyphotochanged
 * broadcast arrives, so ImageSetHandler no longer finds the old bitmap for that phone number.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qihoo360.kouxin.support.ActivityImagePoolBase;

public class PhotoChangedReceiver extends BroadcastReceiver
{
    final ActivityImagePoolBase pool;
    
    public PhotoChangedReceiver(final ActivityImagePoolBase poolBase) {
        this.pool = poolBase;
    }
    
    /**
     * Other actions are ignored. The key removed is the phone number extra, the same key the
     * loader stores under.
     */
    public void onReceive(final Context context, final Intent intent) {
        if (intent.getAction().equals("com.qihoo360.gaoyaguo.buddyphotochanged")) {
            Utils.doNothing("ActivityImagePoolBase", "===========>>>>mPhotoChangedRecv do mBitmapCache.remove");
            final String stringExtra = intent.getStringExtra("com.qihoo360.gaoyaguo.extra.phonenumber");
            ActivityImagePoolBase.imageCache.remove(stringExtra);
        }
    }
}
