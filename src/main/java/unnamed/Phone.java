package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

/**
 * A contact's phone number. Two numbers are the same when their digits are.
 */
public class Phone extends VCardItem {
	private int type; // Phone.TYPE_* value
	private String number;
	private String label; // used for custom types
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(int isPrimary) {
		this.isPrimary = isPrimary;
	}

	/** TEL with the TYPE parameters VCardUtils.getPhoneType reads back. */
	public String toVCardLine() {
		String params;
		switch (type) {
		case CommonDataKinds.Phone.TYPE_HOME:
			params = ";HOME";
			break;
		case CommonDataKinds.Phone.TYPE_MOBILE:
			params = ";CELL";
			break;
		case CommonDataKinds.Phone.TYPE_WORK:
			params = ";WORK";
			break;
		case CommonDataKinds.Phone.TYPE_FAX_WORK:
			params = ";WORK;FAX";
			break;
		case CommonDataKinds.Phone.TYPE_FAX_HOME:
			params = ";HOME;FAX";
			break;
		case CommonDataKinds.Phone.TYPE_PAGER:
			params = ";PAGER";
			break;
		case CommonDataKinds.Phone.TYPE_CUSTOM:
			params = customType(label);
			break;
		default:
			params = ";VOICE";
			break;
		}
		return buildLine("TEL" + params + (isPrimary != 0 ? ";PREF" : ""), number);
	}

	private String digits() {
		return number == null ? "" : number.replaceAll("[^0-9+]", "");
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Phone && TextUtils.equals(digits(), ((Phone) o).digits());
	}

	@Override
	public int hashCode() {
		return digits().hashCode();
	}

	@Override
	public String toString() {
		return "{type:" + type + ", number:" + number + ", label:" + label + ", isPrimary:" + isPrimary + "}";
	}
}
