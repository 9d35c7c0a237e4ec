/*
 * Holds the content URI for ignored-buddy rows; BaseColumns supplies the _id column name.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class IgnoredBuddyColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
	        .parse("content://com.qihoo360.kouxin/ignoredbuddy");

	private IgnoredBuddyColumns() {
	}

}
