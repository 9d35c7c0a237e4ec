/*
 * A Smack packet filter that accepts every packet it is given, whatever its type or content.
 */
package unnamed;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;

class AcceptAllFilter implements PacketFilter
{
	final SmackManager manager;
	
	AcceptAllFilter(SmackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public boolean accept(Packet packet)
	{
		return true;
	}
}
