/*
 * Public-field holder for one contact's phone entry; a shared static instance is created when the
 * class loads.
 */
package unnamed;

public class ContactData {
	public static ContactData instance = new ContactData();
	public long personId;
	public long contactId;
	public String displayName;
	public int type;
	public String label;
	public String number;
	public int status;
	public String photoUri;
}
