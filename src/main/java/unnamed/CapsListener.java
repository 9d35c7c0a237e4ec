/*
 * Packet listener that reads a packet's entity-capabilities extension, joins its node and ver with
 * "#", and passes that string with the sender to RosterManager.updateCaps.
 */
package unnamed;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

/**
 * 处理带caps扩展的数据包
 *
 */
class CapsListener implements PacketListener{

    final RosterManager rosterManager;

    CapsListener(RosterManager rosterManager) {
        this.rosterManager = rosterManager;
    }

    @Override
    public void processPacket(Packet packet)
    {
        // There is no null check, so the packets delivered here must carry this extension. For
        // example, node "n" and ver "v" give "n#v".
        CapsExtension capsExtension = (CapsExtension)packet.getExtension("c", "http://jabber.org/protocol/caps");
        String s1 = capsExtension.getNode() + "#" + capsExtension.getVer();
        String s2 = packet.getFrom();
        rosterManager.updateCaps(s2, s1);
    }
}
