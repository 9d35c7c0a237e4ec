package unnamed;

class AcceptAllFilter implements PacketFilter
{
	final SmackManager manager;
	
	AcceptAllFilter(SmackManager manager)
	{
		this.manager = manager;
	}

	/**
	 * Accepts every packet; the manager reference is unused here.
	 */
	@Override
	public boolean accept(XmppPacket packet)
	{
		return true;
	}
}
