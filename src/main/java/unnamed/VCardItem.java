package unnamed;

/**
 * Base for vCard items; dataId stays 0 until set.
 */
abstract public class VCardItem {

	private long dataId;

	public long getDataId() {
		return dataId;
	}

	public void setDataId(long dataId) {
		this.dataId = dataId;
	}


	/**
	 * One vCard 2.1 line ending in CRLF: the name with its parameters, then the values joined by
	 * ';'. When a value is not plain printable ASCII, every value is written as UTF-8
	 * quoted-printable, one by one, so that the separators stay readable.
	 */
	protected static String buildLine(String nameAndParams, String... values) {
		StringBuilder sb = new StringBuilder(nameAndParams);
		boolean ascii = QuotedPrintableEncoder.isAllAsciiPrintable(values);
		sb.append(ascii ? ":" : ";CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:");
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append(';');
			}
			String value = values[i] == null ? "" : values[i];
			sb.append(ascii ? value : QuotedPrintableEncoder.encodeQuotedPrintable(value));
		}
		return sb.append("\r\n").toString();
	}

	/** The vCard TYPE parameter of a custom label, or nothing without one. */
	protected static String customType(String label) {
		return label == null || label.length() == 0 ? "" : ";X-" + label;
	}
}
