package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

/**
 * A contact's instant-messaging account. The protocol is an Im.PROTOCOL_* code as text; "-1" is a
 * custom protocol named by customProtocol.
 */
public class InstantMessage extends VCardItem {
	private static final String[] PROPERTIES = { "X-AIM", "X-MSN", "X-YAHOO", "X-SKYPE-USERNAME", "X-QQ",
			"X-GOOGLE-TALK", "X-ICQ", "X-JABBER" };

	private int type; // Im.TYPE_* value
	private String protocol;
	private String customProtocol;
	private String address;
	private String label;
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getCustomProtocol() {
		return customProtocol;
	}

	public void setCustomProtocol(String customProtocol) {
		this.customProtocol = customProtocol;
	}

	/** The old contacts store keeps the protocol as "pre:" and its code, or "custom:" and a name. */
	public void setAuxData(String auxData) {
		if (auxData == null) {
			return;
		}
		if (auxData.startsWith("pre:")) {
			protocol = auxData.substring(4);
		} else if (auxData.startsWith("custom:")) {
			protocol = "-1";
			customProtocol = auxData.substring(7);
		}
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

	/** X-QQ, X-JABBER and the like for known protocols; X-IM with the name for others. */
	public String toVCardLine() {
		String params = type == CommonDataKinds.Im.TYPE_HOME ? ";HOME"
				: type == CommonDataKinds.Im.TYPE_WORK ? ";WORK" : customType(label);
		int code = -1;
		try {
			code = Integer.parseInt(protocol);
		} catch (NumberFormatException e) {
		}
		if (code >= 0 && code < PROPERTIES.length) {
			return buildLine(PROPERTIES[code] + params, address);
		}
		return buildLine("X-IM" + params + (TextUtils.isEmpty(customProtocol) ? "" : ";" + customProtocol), address);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof InstantMessage)) {
			return false;
		}
		InstantMessage im = (InstantMessage) o;
		return TextUtils.equals(protocol, im.protocol) && TextUtils.equals(address, im.address);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(address) ? 0 : address.hashCode();
	}

	@Override
	public String toString() {
		return "{protocol:" + protocol + ", address:" + address + ", type:" + type + "}";
	}
}
