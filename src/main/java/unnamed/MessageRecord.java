/*
 * Mutable holder for one message row; defaults such as read 1, send mode 1, type 1 and receive
 * type 1 match the message table's column defaults.
 */
package unnamed;

public class MessageRecord {
	public int id = 0;
	public String body = "";
	public int read = 1;
	public long time = 0;
	public int senderId = 0;
	public int sendMode = 1;
	public int type = 1;
	/**
	 * Maps to the receive_type column.
	 */
	public int receivedType = 1;
	public int outgoingStatus = 0;
	public int threadId = 0;
	public int chatType = 0;
	public String groupName = "";
	public String phoneNumber = "";
	public int status = 0;
	public int msgIdInSendDb = 0;
	/**
	 * Attached file row, not a message column.
	 */
	public FileRecord file = null;

	@Override
	public String toString() {
		// Uses the database column names; sendMode and file are not printed.
		StringBuilder sb = new StringBuilder();
		sb.append("_id = " + id + "\n");
		sb.append("body = " + body + "\n");
		sb.append("read = " + read + "\n");
		sb.append("time = " + time + "\n");
		sb.append("sender_id = " + senderId + "\n");
		sb.append("type = " + type + "\n");
		sb.append("received_type = " + receivedType + "\n");
		sb.append("outgoing_status = " + outgoingStatus + "\n");
		sb.append("thread_id = " + threadId + "\n");
		sb.append("chat_type = " + chatType + "\n");
		sb.append("group_name = " + groupName + "\n");
		sb.append("phone_number = " + phoneNumber + "\n");
		sb.append("status = " + status + "\n");
		sb.append("msg_id_in_send_db = " + msgIdInSendDb + "\n");
		return sb.toString();
	}
}
