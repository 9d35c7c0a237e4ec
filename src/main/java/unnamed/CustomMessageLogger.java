package unnamed;

class CustomMessageLogger implements PacketListener
{
	final SmackManager manager;
	
	CustomMessageLogger(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void processPacket(XmppPacket packet)
	{
		// Only OfflineMessage packets are passed to Utils.doNothing; other packets are ignored.
		if(packet instanceof OfflineMessage)
		{
			OfflineMessage om = (OfflineMessage) packet;
			Utils.doNothing("SmackManager", "mCustomMessageListener ------------------ Message:" + om.toXML());
		}
	}
}
