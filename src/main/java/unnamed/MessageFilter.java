package unnamed;

class MessageFilter implements PacketFilter
{
	final SmackManager manager;
	
	MessageFilter(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public boolean accept(XmppPacket packet)
	{
		// Accepts only OfflineMessage packets, including subclasses.
		return packet instanceof OfflineMessage;
	}
}
