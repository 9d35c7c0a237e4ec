package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

/**
 * A contact's SIP address.
 */
public class Sip extends VCardItem {
	private int type; // SipAddress.TYPE_* value
	private String address;
	private String label;
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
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

	public String toVCardLine() {
		String params = type == CommonDataKinds.SipAddress.TYPE_HOME ? ";HOME"
				: type == CommonDataKinds.SipAddress.TYPE_WORK ? ";WORK" : customType(label);
		return buildLine("X-SIP" + params + (isPrimary != 0 ? ";PREF" : ""), address);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Sip && TextUtils.equals(address, ((Sip) o).address);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(address) ? 0 : address.hashCode();
	}

	@Override
	public String toString() {
		return "{type:" + type + ", address:" + address + "}";
	}
}
