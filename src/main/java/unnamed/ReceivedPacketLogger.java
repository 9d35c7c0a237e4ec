package unnamed;

/**
 * Passes every received packet's XML to Utils.doNothing under the "SmackManager" tag.
 */
class ReceivedPacketLogger implements PacketListener
{
	final SmackManager manager;
	
	ReceivedPacketLogger(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void processPacket(XmppPacket packet)
	{
		packet.getExtensions();
		Utils.doNothing("SmackManager", "<<<[recv packet]: " + packet.toXML());
	}
}
