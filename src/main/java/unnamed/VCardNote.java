/*
 * Note item of a vCard, rendered as one NOTE line and compared by its exact text.
 */
package unnamed;

import android.text.TextUtils;

public class VCardNote extends VCardItem {

	private String note;

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String toVCardLine() {
		StringBuilder sb = new StringBuilder();
		sb.append("NOTE");
		// Text that is not all printable ASCII is written as UTF-8 quoted-printable instead of
		// plain text.
		if (QuotedPrintableEncoder.isAllAsciiPrintable(new String[] { note })) {
			sb.append(":").append(note);
		} else {
			sb.append(";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
			sb.append(QuotedPrintableEncoder.encodeQuotedPrintable(note));
		}
		sb.append("\r\n");
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VCardNote)) {
			return false;
		}
		VCardNote note = (VCardNote) o;
		return TextUtils.equals(this.note, note.note);
	}

	@Override
	public int hashCode() {
		// Null and empty notes both hash to 0, and equal notes always produce the same hash.
		return TextUtils.isEmpty(note) ? 0 : note.hashCode();
	}

	@Override
	public String toString() {
		return "{note:\"" + note + "\"}";
	}
}
