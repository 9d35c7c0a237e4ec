/*
 * Mutable holder for one subscribe row; jid, nickname and status map to same-named columns, and
 * photoUri maps to photouri.
 */
package unnamed;

public class SubscribeRecord {
	public int id = 0;
	public String jid = "";
	public String nickname = "";
	public String status = "";
	public String photoUri = "";

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("_id = " + id + "\n");
		sb.append("from = " + jid + "\n");
		sb.append("from = " + nickname + "\n");
		sb.append("status = " + status + "\n");
		sb.append("from = " + photoUri + "\n");

		return sb.toString();
	}
}
