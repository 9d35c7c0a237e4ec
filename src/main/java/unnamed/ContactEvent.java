package unnamed;

import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

/**
 * A date in a contact's life: a birthday, an anniversary or another event.
 */
public class ContactEvent extends VCardItem {
	private int type; // Event.TYPE_* value
	private String startDate;
	private String label;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** BDAY, X-ANNIVERSARY, or X-EVENT with its type. */
	public String toVCardLine() {
		if (type == CommonDataKinds.Event.TYPE_BIRTHDAY) {
			return buildLine("BDAY", startDate);
		}
		if (type == CommonDataKinds.Event.TYPE_ANNIVERSARY) {
			return buildLine("X-ANNIVERSARY", startDate);
		}
		return buildLine("X-EVENT" + (type == CommonDataKinds.Event.TYPE_CUSTOM ? customType(label) : ""), startDate);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ContactEvent)) {
			return false;
		}
		ContactEvent event = (ContactEvent) o;
		return type == event.type && TextUtils.equals(startDate, event.startDate);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(startDate) ? 0 : startDate.hashCode();
	}

	@Override
	public String toString() {
		return "{type:" + type + ", date:" + startDate + "}";
	}
}
