/*
 * Holds the content URI for group chat rows; BaseColumns supplies the _id column name.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class GroupChatColumns implements BaseColumns {
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.qihoo360.kouxin/group_chat");

	private GroupChatColumns() {
	}
}
