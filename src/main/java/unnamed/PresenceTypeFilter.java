/*
 * Packet filter that admits presences of the six subscription and availability types listed and
 * rejects every packet that is not a Presence.
 */
package unnamed;

import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

class PresenceTypeFilter implements PacketFilter
{
	final SmackManager manager;
	
	PresenceTypeFilter(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public boolean accept(Packet packet)
	{
		if(packet instanceof Presence)
		{
			Presence p = (Presence) packet;
			// Any other presence type, such as error, fails every comparison and is rejected.
			return p.getType() == Presence.Type.subscribe
					|| p.getType() == Presence.Type.subscribed
					|| p.getType() == Presence.Type.unsubscribe
					|| p.getType() == Presence.Type.unsubscribed
					|| p.getType() == Presence.Type.available
					|| p.getType() == Presence.Type.unavailable;
		}
		return false;
	}
}
