/*
 * Mutable holder for one thread row, a conversation summary whose last-message fields and unread
 * count mirror the thread table's columns and defaults.
 */
package unnamed;

public class ThreadRecord {
	public int id = 0;
	public int buddyId = 0;
	public String buddyDisplayName = "";
	public String lastMsgBody = "";
	public long lastMsgTime = 0;
	public int lastMsgType = 1;
	public int lastMsgFileType = 0;
	public int lastMsgReceiveType = 1;
	/**
	 * Starts at 0, matching the unread_count column's default.
	 */
	public int unreadCount = 0;
	public int chatType = 0;
	public int groupId = 0;
	public String phoneNumber = "";

	@Override
	public String toString() {
		// Prints one line for each column, labelled with the database column names, for logging.
		StringBuilder sb = new StringBuilder();
		sb.append("_id = " + id + "\n");
		sb.append("buddy_id" + buddyId + "\n");
		sb.append("buddy_display_name" + buddyDisplayName + "\n");
		sb.append("last_msg_body = " + lastMsgBody + "\n");
		sb.append("last_msg_time = " + lastMsgTime + "\n");
		sb.append("last_msg_type = " + lastMsgType + "\n");
		sb.append("last_msg_file_type = " + lastMsgFileType + "\n");
		sb.append("last_msg_receive_type = " + lastMsgReceiveType + "\n");
		sb.append("unread = " + unreadCount + "\n");
		sb.append("chat_type = " + chatType + "\n");
		sb.append("group_id = " + groupId + "\n");
		sb.append("phone_number = " + phoneNumber + "\n");
		return sb.toString();
	}
}
