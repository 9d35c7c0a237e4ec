/*
 * Static bitmap helpers for decoding files and byte arrays, fitting a bitmap into a square bound,
 * and shrinking large images into a new JPEG file. loadScaledBitmap decodes fully and then calls
 * scaleBitmap. compressImageFile instead relies on loadSampledBitmap to cut memory at decode time
 * before re-encoding.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils
{
    /**
     * Fits the bitmap inside an n by n box, keeping its aspect ratio and never enlarging it; n is
     * reused as the output width. For 800x600 and n 400 the width branch gives 400x300, and for
     * 600x1200 and n 300 the height branch gives 150x300. Squares take the height branch.
     */
    public static Bitmap scaleBitmap(final Bitmap bitmap, int n) {
        int n2 = 0;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        if (width > height) {
            if (width > n) {
                n2 = height * n / width;
            }
            else {
                n = width;
                n2 = height;
            }
        }
        else if (height > n) {
            n2 = n;
            n = width * n / height;
        }
        else {
            n2 = height;
            n = width;
        }
        return Bitmap.createScaledBitmap(bitmap, n, n2, false);
    }
    
    public static Bitmap loadBitmap(final String s) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(s, options);
    }
    
    public static Bitmap loadSampledBitmap(final String s, final int n) {
        if (!new File(s).exists()) {
            return null;
        }
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(s, options);
        final int outWidth = options.outWidth;
        final int outHeight = options.outHeight;
        int inSampleSize;
        // The sample size is the larger side divided by n, plus one, so n must be positive
        // whenever that side exceeds it.
        if (outWidth > outHeight) {
            inSampleSize = 1;
            if (outWidth > n) {
                inSampleSize = outWidth / n + 1;
            }
        }
        else {
            inSampleSize = 1;
            if (outHeight > n) {
                inSampleSize = outHeight / n + 1;
            }
        }
        // Odd sizes above one drop by one: a 1000 pixel side with n 300 gives 4, which stays,
        // while 800 gives 3, which becomes 2.
        if (inSampleSize > 1 && inSampleSize % 2 != 0) {
            --inSampleSize;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        return BitmapFactory.decodeFile(s, options);
    }
    
    public static Bitmap loadScaledBitmap(final String s, final int n) {
        final Bitmap bitmap = loadBitmap(s);
        Bitmap none = null;
        if (bitmap != null) {
            none = scaleBitmap(bitmap, n);
            // createScaledBitmap returns the source itself when the size is unchanged
            if (none != bitmap) {
                // The source is recycled only when a separate scaled copy exists, so the returned
                // bitmap stays usable.
                bitmap.recycle();
            }
        }
        return none;
    }
    
    public static Bitmap decodeBytes(final byte[] array, final int n, final int n2) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        return BitmapFactory.decodeByteArray(array, n, n2, options);
    }
    
    public static void recycleBitmap(final Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    /**
     * Returns null when the file is missing or writing fails, and the path unchanged for files of
     * at most 35840 bytes. Otherwise it returns the path of a new timestamped JPEG at quality 70,
     * decoded through loadSampledBitmap(s, n).
     */
    public static String compressImageFile(final String s, final int n) {
        final File file = new File(s);
        if (!file.exists()) {
            return null;
        }
        else {
            if (file.length() <= 35840L) {
                return s;
            }
            final Bitmap sampledBitmap = loadSampledBitmap(s, n);
            final File file2 = new File("/sdcard/kouxin/compressed_image/");
            if (!file2.exists()) {
                file2.mkdirs();
            }
            final String s2 = "/sdcard/kouxin/compressed_image/" + System.currentTimeMillis() + "_send_compressed.jpg";
            try {
                final FileOutputStream fileOutputStream = new FileOutputStream(s2, false);
                // If decoding returned null, this call throws and the catch returns null.
                sampledBitmap.compress(Bitmap.CompressFormat.JPEG, 70, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                return s2;
            }
            catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
            finally {
                // The decoded bitmap is recycled whether writing succeeded or failed, since only
                // the file path is handed back.
                if (sampledBitmap != null) {
                    sampledBitmap.recycle();
                }
            }
        }
    }
}
