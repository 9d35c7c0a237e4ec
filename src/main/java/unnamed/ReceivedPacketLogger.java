/*
 * Packet listener that passes each received packet's XML, after a receive marker, to
 * Utils.doNothing.
 */
package unnamed;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;

class ReceivedPacketLogger implements PacketListener
{
	final SmackManager manager;
	
	ReceivedPacketLogger(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void processPacket(Packet packet)
	{
		packet.getExtensions();
		Utils.doNothing("SmackManager", "<<<[recv packet]: " + packet.toXML());
	}
}
