/*
 * Holds a list entry's value with a sort key, optional extra text, a flag and a type. The two
 * three-argument constructors differ in whether the sort key is stored as given or first passed
 * through ProtocolUtils.encodeMessage.
 */
package unnamed;

public class ContactEntry {
	private String value = null;
	/**
	 * Only the typed constructor sets this, keeping the key as passed in.
	 */
	private String rawSortKey = null;
	private String sortKey = null;
	private String extra = null;
	private boolean flagged = false;
	private int type = 0;

	public ContactEntry() {

	}

	public ContactEntry(int type, String name, String sortKey) {
		this.type = type;
		value = name;
		rawSortKey = sortKey;
		// getSortKey returns this encoded form, not the key that was passed in.
		this.sortKey = ProtocolUtils.encodeMessage(sortKey);
	}

	public ContactEntry(String name, String sortKey, String extra) {
		value = name;
		this.sortKey = sortKey;
		this.extra = extra;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getValue() {
		return value;
	}

	public String getSortKey() {
		return sortKey;
	}

	public String getExtra() {
		return extra;
	}

	public boolean isFlagged() {
		return flagged;
	}
}
