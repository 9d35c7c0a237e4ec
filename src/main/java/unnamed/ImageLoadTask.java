/*
 * Loads a contact avatar off the UI thread: the background step downloads bytes from a URL, saves
 * them under a given file name, and decodes them into a bitmap with rounded corners. The UI step
 * sets the bitmap on the screen's buddy photo view. Both success and cancellation clear the
 * screen's reference to this task.
 */
package unnamed;

import java.util.Arrays;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.qihoo360.kouxin.ui.singlechat.SingleChatDetail;

public class ImageLoadTask extends AsyncTask {
    final SingleChatDetail detail;
    private FilePipeClient downloader = null;

    public ImageLoadTask(SingleChatDetail detail) {
        super();
        this.detail = detail;
        // The field initializer has already set it to null, so a new client is always created.
        if (null == downloader) {
            downloader = new FilePipeClient();
        }
    }

    // Actual download method, run in the task thread
    protected Bitmap loadBitmap(String... params) {
        // Expects exactly two strings, the download URL and then the local file name.
        String url = params[0];
        String filename = params[1];
        byte[] raw = downloader.downloadWithUid(url, detail);
        if (raw != null) {
            Utils.saveAvatar(filename, raw);
            Bitmap bitmap = BitmapUtils.decodeBytes(raw, 0, raw.length);
            // Rounds the corners with radius 8 before the bitmap reaches the photo view.
            bitmap = Utils.toRoundedCorners(bitmap, 8);
            return bitmap;
        }
        return null;
    }

    // Once the image is downloaded, associates it to the imageView
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (!isCancelled()) {
                detail.getBuddyPhotoView(detail).setImageBitmap(bitmap);
                // Only reached when the task was not cancelled and the bitmap is not null, so a
                // null result leaves the reference to this task set.
                detail.setAvatarTask(detail, null);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] o) {
        // Copies the varargs into a String[]; Arrays.copyOf throws ArrayStoreException if any
        // argument is not a String.
        return loadBitmap(Arrays.copyOf(o, o.length, String[].class));
    }

    @Override
    protected void onCancelled() {
        if (downloader != null) {
            // Cancels the in-flight download as well, so the worker thread stops waiting on the
            // network.
            downloader.cancel();
        }
        detail.setAvatarTask(detail, null);
    }

    @Override
    protected void onPostExecute(Object o) {
        showBitmap((Bitmap) o);
    }

}
