package unnamed;

import java.util.Collection;

/**
 * 封装了原生XMPPConnection，检测到网络错误时通知所有连接监听器
 */
public class XmppConnectionWrapper extends XmppConnection {

	public XmppConnectionWrapper(ConnectionConfiguration config)
	{
		super(config);
	}
	
	public void onNetworkError()
	{
		Utils.doNothing("XMPPConnectionWrapper", "connection closed on net error!");
		// Disconnects first, then notifies each listener; one listener throwing does not stop the
		// rest.
		sendUnavailablePresence();
		for(ConnectionListener cl : (Collection<ConnectionListener>) this.getConnectionListeners())
		{
			try
			{
				cl.connectionClosedOnError(new Exception("Network Error detected!"));
			} catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 已连接时发送下线presence
	 */
	public void sendUnavailablePresence() {
		if(this.isConnected()) {
			super.disconnect(new Presence(PresenceType.unavailable));
		}
	}
}
