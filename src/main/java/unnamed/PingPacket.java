/*
 * IQ packet whose only child element is an XMPP ping in the urn:xmpp:ping namespace.
 */
package unnamed;

import org.jivesoftware.smack.packet.IQ;

public class PingPacket extends IQ {
    // child element of the ping request
    @Override
    public String getChildElementXML() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
