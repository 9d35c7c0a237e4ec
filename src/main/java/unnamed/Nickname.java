package unnamed;

import android.text.TextUtils;

/**
 * A contact's nickname.
 */
public class Nickname extends VCardItem {
	private int type; // Nickname.TYPE_* value
	private String name;
	private String label;

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String toVCardLine() {
		return buildLine("NICKNAME", name);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Nickname && TextUtils.equals(name, ((Nickname) o).name);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(name) ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		return "{nickname:" + name + "}";
	}
}
