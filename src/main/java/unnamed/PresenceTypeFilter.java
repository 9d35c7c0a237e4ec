package unnamed;

class PresenceTypeFilter implements PacketFilter
{
	final SmackManager manager;
	
	PresenceTypeFilter(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public boolean accept(XmppPacket packet)
	{
		// Accepts presences of the six subscription and availability types; other presence types
		// and non-presence packets are rejected.
		if(packet instanceof Presence)
		{
			Presence p = (Presence) packet;
			return p.getType() == PresenceType.subscribe
					|| p.getType() == PresenceType.subscribed
					|| p.getType() == PresenceType.unsubscribe
					|| p.getType() == PresenceType.unsubscribed
					|| p.getType() == PresenceType.available
					|| p.getType() == PresenceType.unavailable;
		}
		return false;
	}
}
