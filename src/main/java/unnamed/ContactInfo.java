/*
 * Public-field holder for a contact's name, number, type, lookup key, flags and id.
 */
package unnamed;

public class ContactInfo {
	public String name;
	public String number;
	public int type;
	public String lookupKey;
	public int flags;
	public long contactId;
}
