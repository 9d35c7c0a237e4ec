/*
 * Public-field record of a contact profile: ids, name, label, phone list, a concurrent map of
 * extras and an untyped tag.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A contact profile
 */
public class ContactProfile {

	public long contactId;
	public long personId;
	public String name;
	public String displayLabel;
	public String[] phones;
	public ConcurrentHashMap extras;
	public Object tag = null;

	@Override
	public String toString() {
		// The parts are appended with no separator before personId or the label, e.g.
		// "contactId:5personId:7 name:Ann" then the label, and a null label appends "null".
		StringBuffer buffer = new StringBuffer();
		buffer.append("contactId:" + contactId);
		buffer.append("personId:" + personId);
		buffer.append(" name:" + name);
		buffer.append(this.displayLabel);
		return buffer.toString();
	}
}
