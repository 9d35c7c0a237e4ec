/*
 * Mutable holder for one row of the file table; status 1 and type 0 match the column defaults.
 */
package unnamed;

public class FileRecord {
	public int id = 0;
	public String name = "";
	public String path = "";
	public int messageId = 0;
	/**
	 * Has no initializer, but as an int field it still starts at 0.
	 */
	public int threadId;
	public int type = 0;
	public int size = 0;
	public int status = 1;
	public String additionalInfo = "";

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("_id = " + id + "\n");
		sb.append("name" + name + "\n");
		sb.append("path = " + path + "\n");
		sb.append("message_id = " + messageId + "\n");
		sb.append("thread_id = " + threadId + "\n");
		sb.append("type = " + type + "\n");
		sb.append("size = " + size + "\n");
		sb.append("status = " + status + "\n");
		sb.append("additonal_info = " + additionalInfo + "\n");
		return sb.toString();
	}
}
