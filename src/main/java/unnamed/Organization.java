package unnamed;

import android.text.TextUtils;

/**
 * A contact's company and job title.
 */
public class Organization extends VCardItem {
	private int type; // Organization.TYPE_* value
	private String company;
	private String title;
	private String label;
	private int isPrimary;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	/** The company, or the title when there is no company. */
	public String getFormattedName() {
		return TextUtils.isEmpty(company) ? title : company;
	}

	/** ORG and, with a title, TITLE. */
	public String toVCardLine() {
		String line = TextUtils.isEmpty(company) ? "" : buildLine("ORG", company);
		return TextUtils.isEmpty(title) ? line : line + buildLine("TITLE", title);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Organization)) {
			return false;
		}
		Organization org = (Organization) o;
		return TextUtils.equals(company, org.company) && TextUtils.equals(title, org.title);
	}

	@Override
	public int hashCode() {
		return (company == null ? 0 : company.hashCode()) * 31 + (title == null ? 0 : title.hashCode());
	}

	@Override
	public String toString() {
		return "{type:" + type + ", company:" + company + ", title:" + title + ", isPrimary:" + isPrimary + "}";
	}
}
