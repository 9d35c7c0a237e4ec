/*
 * Mutable holder for one buddy row. Its fields mirror the buddy table's columns, and its defaults
 * match the column defaults, such as source type 1 and new-buddy flag 0.
 */
package unnamed;

public class BuddyRecord {
	public int id = 0;
	public String displayName = "";
	public String rosterName = "";
	public String accountName = "";
	public String phoneMd5 = "";
	public String emailMd5 = "";
	public String photoPath = "";
	public String photoVersion = "";
	public String status = "";
	public int type = 0;
	public int sourceType = 1;
	public long modified = 0;
	public String recommendPath = "";
	public int isNewBuddy = 0;
	public int friendsInCommon = 0;
	/**
	 * Not a table column, and not printed by toString.
	 */
	public Object extra = null;

	@Override
	public String toString() {
		// Prints one "column = value" line for each table column, using the database column names,
		// for logging.
		StringBuilder sb = new StringBuilder();
		sb.append("_id = " + id + "\n");
		sb.append("display_name = " + displayName + "\n");
		sb.append("roster_name = " + rosterName + "\n");
		sb.append("account_name = " + accountName + "\n");
		sb.append("phone_md5 = " + phoneMd5 + "\n");
		sb.append("email_md5 = " + emailMd5 + "\n");
		sb.append("photo_path = " + photoPath + "\n");
		sb.append("photo_version = " + photoVersion + "\n");
		sb.append("status = " + status + "\n");
		sb.append("type = " + type + "\n");
		sb.append("source_type = " + sourceType + "\n");
		sb.append("modified = " + modified + "\n");
		sb.append("recommend_path = " + recommendPath + "\n");
		sb.append("is_new_buddy = " + isNewBuddy + "\n");
		sb.append("friends_in_common = " + friendsInCommon + "\n");
		return sb.toString();
	}
}
