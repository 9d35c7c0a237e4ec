package unnamed;

/**
 * Escapes text for use inside XML.
 */
public class XmlEscaper {
	public static String escape(String text) {
		if (text == null) {
			return null;
		}
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
}
