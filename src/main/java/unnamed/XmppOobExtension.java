/*
 * Smack packet extension for an out-of-band data element in the jabber:x:oob namespace. It carries
 * a URL and a description and is written as an x element with optional url and desc children.
 */
package unnamed;

import org.jivesoftware.smack.packet.PacketExtension;

public class XmppOobExtension implements PacketExtension {
    private String desc;
    private String url;

    public XmppOobExtension(String url, String desc) {
        this.url = url;
        this.desc = desc;
    }

    // element name
    @Override
    public String getElementName() {
        return "x";
    }

    // namespace
    @Override
    public String getNamespace() {
        return "jabber:x:oob";
    }

    public String getUrl() {
        return this.url;
    }

    public String getDesc() {
        return this.desc;
    }

    // XML form of the extension
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (getUrl() != null) {
            // Ampersands are replaced before escapeTags runs, so the entities escapeTags adds are
            // not escaped a second time. A null url or desc leaves that child out.
            buf.append("<url>").append(escapeTags(getUrl().replace("&", "&amp;"))).append("</url>");
        }
        if (getDesc() != null) {
            buf.append("<desc>").append(escapeTags(getDesc().replace("&", "&amp;"))).append("</desc>");
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    /**
     * Escapes the four XML special characters other than the ampersand, so callers must replace &
     * before calling it.
     */
    private static String escapeTags(String text) {
        return text.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
