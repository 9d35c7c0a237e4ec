/*
 * Holds the content URI for subscribe rows; BaseColumns supplies the _id column name.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class SubscribeColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.qihoo360.kouxin/subscribe");
	
	private SubscribeColumns() {

	}
}
