/*
 * Packet listener that serialises each Message packet to XML and passes it, with a fixed tag, to
 * Utils.doNothing; nothing else is done with the packet.
 */
package unnamed;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class CustomMessageLogger implements PacketListener
{
	final SmackManager manager;
	
	CustomMessageLogger(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void processPacket(Packet packet)
	{
		// Only Message packets are passed to Utils.doNothing; other packets are ignored.
		if(packet instanceof Message)
		{
			Message om = (Message) packet;
			Utils.doNothing("SmackManager", "mCustomMessageListener ------------------ Message:" + om.toXML());
		}
	}
}
