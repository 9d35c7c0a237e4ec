package unnamed;

public class PingPacket extends wq {
    // child element of the ping request
    @Override
    public String a() {
        return "<ping xmlns=\"urn:xmpp:ping\"/>";
    }
}
