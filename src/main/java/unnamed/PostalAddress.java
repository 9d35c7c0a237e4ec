package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

/**
 * A contact's postal address, kept in the seven ADR components.
 */
public class PostalAddress extends VCardItem {
	private int type; // StructuredPostal.TYPE_* value
	private String poBox;
	private String extendedAddress;
	private String street;
	private String city;
	private String region;
	private String postalCode;
	private String country;
	private String neighborhood;
	private String label;
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPoBox() {
		return poBox;
	}

	public void setPoBox(String poBox) {
		this.poBox = poBox;
	}

	public String getExtendedAddress() {
		return extendedAddress;
	}

	public void setExtendedAddress(String extendedAddress) {
		this.extendedAddress = extendedAddress;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getRegion() {
		return region;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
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

	/**
	 * The components in one string: largest first (country, region, city, street...) for the
	 * Japanese name order of vcardType, as CJK addresses are written, else smallest first.
	 */
	public String getFormattedAddress(int vcardType) {
		String[] parts = VCardConfig.usesJapanesePhoneFormat(vcardType)
				? new String[] { country, postalCode, region, city, neighborhood, street, extendedAddress, poBox }
				: new String[] { poBox, extendedAddress, street, neighborhood, city, region, postalCode, country };
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				sb.append(sb.length() > 0 ? " " : "").append(part);
			}
		}
		return sb.toString();
	}

	public String toVCardLine() {
		String params;
		if (type == CommonDataKinds.StructuredPostal.TYPE_HOME) {
			params = ";HOME";
		} else if (type == CommonDataKinds.StructuredPostal.TYPE_WORK) {
			params = ";WORK";
		} else {
			params = customType(label);
		}
		return buildLine("ADR" + params, poBox, extendedAddress, street, city, region, postalCode, country);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof PostalAddress && getFormattedAddress(0).equals(((PostalAddress) o).getFormattedAddress(0));
	}

	@Override
	public int hashCode() {
		return getFormattedAddress(0).hashCode();
	}

	@Override
	public String toString() {
		return "{type:" + type + ", address:" + getFormattedAddress(0) + ", isPrimary:" + isPrimary + "}";
	}
}
