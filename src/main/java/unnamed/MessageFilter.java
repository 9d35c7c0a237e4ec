/*
 * Smack packet filter that passes only messages, so listeners registered with it never see
 * presence or IQ packets.
 */
package unnamed;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

class MessageFilter implements PacketFilter
{
	final SmackManager manager;
	
	MessageFilter(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public boolean accept(Packet packet)
	{
		// Accepts only Message packets, including subclasses.
		return packet instanceof Message;
	}
}
