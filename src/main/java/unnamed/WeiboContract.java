package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Holds one content URI for the provider plus BaseColumns' column names; the private constructor
 * prevents instances.
 */
public final class WeiboContract implements BaseColumns {
    private WeiboContract() {
    }

    public static final Uri CONTENT_URI = Uri.parse("content://com.qihoo360.kouxin/weibo");
}
