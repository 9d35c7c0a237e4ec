/*
 * Email item of a vCard: it stores an Email.TYPE_* kind, the address, a custom label and a primary
 * flag, and renders them as one vCard EMAIL line. Equality and hash both compare the address
 * case-insensitively, so items that differ only in letter case count as the same email.
 */
package unnamed;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.text.TextUtils;

public class VCardEmail extends VCardItem {

	private int type; // Email.TYPE_* value
	private String address;
	private String label; // used for custom types
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setIsPrimary(int isPrimary) {
		this.isPrimary = isPrimary;
	}

	public int getIsPrimary() {
		return isPrimary;
	}

	public String getLabel() {
		return label;
	}

	public String toVCardLine() {
		StringBuilder sb = new StringBuilder();
		sb.append("EMAIL");
		// Types other than home, work, mobile and custom add no parameter, and a custom type with
		// an empty label adds none either.
		switch (type) {
		case Email.TYPE_HOME:
			sb.append(";HOME");
			break;
		case Email.TYPE_WORK:
			sb.append(";WORK");
			break;
		case Email.TYPE_MOBILE:
			sb.append(";MOBILE");
			break;
		case Email.TYPE_CUSTOM:
			if (!TextUtils.isEmpty(label)) {
				sb.append(";X-").append(label);
			}
			break;
		}
		if (QuotedPrintableEncoder.isAllAsciiPrintable(new String[] { address })) {
			sb.append(":").append(address);
		} else {
			sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
			sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(address));
		}
		sb.append("\r\n");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VCardEmail)) {
			return false;
		}
		VCardEmail email = (VCardEmail) o;
		// A null address equals only another null address.
		return address != null ? address.equalsIgnoreCase(email.address)
				: (email.address == null);
	}

	@Override
	public int hashCode() {
		return VCardUtils.hashIgnoreCase(address);
	}

	@Override
	public String toString() {
		return "{type:" + type + ", address:" + address + ", label:" + label
				+ ", isPrimary:" + isPrimary + "}";
	}
}
