package unnamed;

public class OfflineManager {

    private XmppConnection connection;
    private PacketFilter offlineFilter;

    public OfflineManager(XmppConnection connection) {
        this.connection = connection;
        // AndFilter accepts a packet only when both filters accept it.
        offlineFilter = new AndFilter(new PacketIdFilter("offline", "http://jabber.org/protocol/offline"),
                new PacketTypeFilter(OfflineMessage.class));
    }
}
