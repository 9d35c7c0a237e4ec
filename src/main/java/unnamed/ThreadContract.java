/*
 * Holds the thread content URI plus BaseColumns' column names; the private constructor prevents
 * instances.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ThreadContract implements BaseColumns {
    private ThreadContract() {
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.qihoo360.kouxin/thread");
}
