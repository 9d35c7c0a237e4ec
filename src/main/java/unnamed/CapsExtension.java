package unnamed;

import org.jivesoftware.smack.packet.PacketExtension;

/**
 * The entity capabilities of a presence: &lt;c xmlns='http://jabber.org/protocol/caps'&gt;.
 */
public class CapsExtension implements PacketExtension {
    private final String node;
    private final String ver;

    public CapsExtension(String node, String ver) {
        this.node = node;
        this.ver = ver;
    }

    public String getElementName() {
        return "c";
    }

    public String getNamespace() {
        return "http://jabber.org/protocol/caps";
    }

    public String getNode() {
        return node;
    }

    public String getVer() {
        return ver;
    }

    public String toXML() {
        return "<c xmlns=\"" + getNamespace() + "\" node=\"" + node + "\" ver=\"" + ver + "\"/>";
    }
}
