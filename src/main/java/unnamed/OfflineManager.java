/*
 * Keeps an XMPP connection and a filter that matches only Message packets carrying the
 * offline-message extension.
 */
package unnamed;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.PacketExtensionFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;

public class OfflineManager {

    private XMPPConnection connection;
    private PacketFilter offlineFilter;

    public OfflineManager(XMPPConnection connection) {
        this.connection = connection;
        // AndFilter accepts a packet only when both filters do, so presence or IQ packets that
        // carry the extension are still rejected.
        offlineFilter = new AndFilter(new PacketExtensionFilter("offline", "http://jabber.org/protocol/offline"),
                new PacketTypeFilter(Message.class));
    }
}
