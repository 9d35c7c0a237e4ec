package unnamed;

import android.text.TextUtils;

/**
 * A contact's web page.
 */
public class Website extends VCardItem {
	private static final String[] TYPES = { null, "HOMEPAGE", "BLOG", "PROFILE", "HOME", "WORK", "FTP" };

	private int type; // Website.TYPE_* value
	private String url;
	private String label;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String toVCardLine() {
		String params = type > 0 && type < TYPES.length ? ";" + TYPES[type] : customType(label);
		return buildLine("URL" + params, url);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Website && TextUtils.equals(url, ((Website) o).url);
	}

	@Override
	public int hashCode() {
		return TextUtils.isEmpty(url) ? 0 : url.hashCode();
	}

	@Override
	public String toString() {
		return "{type:" + type + ", url:" + url + "}";
	}
}
