/*
 * Background thread that fills the shared avatar cache from the pool's pending requests.
 * onLooperPrepared installs loaderHandler on this looper, and any message to it runs
 * handleMessage. That method drains pendingRequests in two passes, stores each bitmap in
 * imageCache under the phone number as a state 2 CacheEntry, and posts the request to uiHandler
 * for ImageSetHandler. pool.loadState equal to 2 stops both passes and suppresses the posts.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo360.kouxin.support.ActivityImagePoolBase;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.CopyOnWriteArraySet;

public class ImageLoaderThread extends HandlerThread implements Handler.Callback
{
    final ActivityImagePoolBase pool;
    
    public ImageLoaderThread(final ActivityImagePoolBase poolBase) {
        super("ActivityImagePoolBase");
        this.pool = poolBase;
    }
    
    /**
     * Removing and then adding moves an already queued request to the end of the set's insertion
     * order; since LoadRequest does not override equals, matching is by identity.
     */
    public void addRequest(final LoadRequest loadRequest) {
        Utils.doNothing("ActivityImagePoolBase", "add requestLoading ---------------------- phonenumber:" + (loadRequest).phoneNumber + " accountname:" + (loadRequest).accountName);
        this.pool.pendingRequests.remove(loadRequest);
        this.pool.pendingRequests.add(loadRequest);
    }
    
    /**
     * The message content is ignored, and each call processes whatever pendingRequests holds at
     * that moment. Iterating a CopyOnWriteArraySet walks a snapshot, so removals inside the loops
     * do not disturb them.
     */
    @Override
    public boolean handleMessage(final Message message) {
        // first pass: only avatars already saved on the sdcard
        for (final LoadRequest loadRequest : (CopyOnWriteArraySet<LoadRequest>) this.pool.pendingRequests) {
            // state 2 ends the loading run
            if (this.pool.loadState == 2) {
                break;
            }
            final String accountName = loadRequest.accountName;
            final String avatarPath = loadRequest.avatarPath;
            final String phoneNumber = loadRequest.phoneNumber;
            // Any Exception or OutOfMemoryError is swallowed for that request, which stays pending
            // for the second pass.
            try {
                Bitmap loadBitmap;
                // Requests without avatarPath load nothing here and stay queued; the second pass
                // removes them.
                if (!TextUtils.isEmpty((CharSequence)avatarPath)) {
                    final String string = "/sdcard/kouxin/avatar/" + Utils.md5HexOfString(accountName);
                    if (!new File(string).exists()) {
                        continue;
                    }
                    loadBitmap = BitmapUtils.loadBitmap(string);
                }
                else {
                    loadBitmap = null;
                }
                // A request with an empty phone number stays in the set even with a bitmap,
                // because the cache is keyed by number.
                if (loadBitmap != null && !TextUtils.isEmpty((CharSequence)phoneNumber)) {
                    final CacheEntry cacheEntry = new CacheEntry(this.pool);
                    cacheEntry.state = 2;
                    cacheEntry.bitmapRef = new SoftReference(loadBitmap);
                    ActivityImagePoolBase.imageCache.put(phoneNumber, cacheEntry);
                    this.pool.pendingRequests.remove(loadRequest);
                    // Rechecked after decoding, so no post goes out once loading has been stopped.
                    if (this.pool.loadState != 2) {
                        final Message obtainMessage = this.pool.uiHandler.obtainMessage();
                        obtainMessage.obj = loadRequest;
                        obtainMessage.sendToTarget();
                    }
                }
            }
            catch (Exception | OutOfMemoryError ex) {}
        }
        // second pass: download the avatar or read it from a local file
        for (final LoadRequest loadRequest2 : (CopyOnWriteArraySet<LoadRequest>)this.pool.pendingRequests) {
            if (this.pool.loadState == 2) {
                break;
            }
            final String accountName2 = loadRequest2.accountName;
            final String avatarPath2 = loadRequest2.avatarPath;
            final String phoneNumber2 = loadRequest2.phoneNumber;
            final int loadType = loadRequest2.loadType;
            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                Bitmap loadBitmap2;
                // An empty avatarPath drops the request for good, since there is no source to
                // load.
                if (TextUtils.isEmpty((CharSequence)avatarPath2)) {
                    this.pool.pendingRequests.remove(loadRequest2);
                    loadBitmap2 = null;
                }
                else {
                    final String string2 = "/sdcard/kouxin/avatar/" + Utils.md5HexOfString(accountName2);
                    // Source order: the md5-named file in the avatar directory first, then a
                    // download for paths not under /sdcard, then a direct file read for /sdcard
                    // paths.
                    if (new File(string2).exists()) {
                        loadBitmap2 = BitmapUtils.loadBitmap(string2);
                    }
                    else if (!avatarPath2.startsWith("/sdcard")) {
                        byte[] avatar;
                        // loadType 2 uses download and any other value uses downloadWithUid with
                        // the pool. The bytes go to Utils.saveAvatar with the cache path before
                        // decoding.
                        if (2 == loadType) {
                            avatar = new FilePipeClient().download(avatarPath2);
                        }
                        else {
                            avatar = new FilePipeClient().downloadWithUid(avatarPath2, this.pool);
                        }
                        Utils.saveAvatar(string2, avatar);
                        loadBitmap2 = BitmapUtils.decodeBytes(avatar, 0, avatar.length);
                        // Only downloaded avatars get rounded corners, with radius 8.
                        loadBitmap2 = Utils.toRoundedCorners(loadBitmap2, 8);
                    }
                    else {
                        final File file = new File(avatarPath2);
                        fis = new FileInputStream(file);
                        bis = new BufferedInputStream(fis);
                        loadBitmap2 = BitmapFactory.decodeStream(bis);
                    }
                }
                if (loadBitmap2 != null && !TextUtils.isEmpty(phoneNumber2)) {
                    final CacheEntry cacheEntry2 = new CacheEntry(this.pool);
                    cacheEntry2.state = 2;
                    cacheEntry2.bitmapRef = new SoftReference(loadBitmap2);
                    ActivityImagePoolBase.imageCache.put(phoneNumber2, cacheEntry2);
                    this.pool.pendingRequests.remove(loadRequest2);
                    if (this.pool.loadState != 2) {
                        final Message obtainMessage2 = this.pool.uiHandler.obtainMessage();
                        obtainMessage2.obj = loadRequest2;
                        obtainMessage2.sendToTarget();
                    }
                }
            }
            catch (Exception | OutOfMemoryError ex) {}
            finally {
                // Both streams are null unless the /sdcard file branch ran.
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (fis != null) {
                        fis.close();
                    }
                }
                catch (Exception ex5) {}
            }
        }
        return true;
    }
    
    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        // The first prepared looper installs the handler; an existing loaderHandler is kept.
        if (this.pool.loaderHandler == null) {
            this.pool.loaderHandler = new Handler(this.getLooper(), (Handler.Callback)this);
        }
    }
}
