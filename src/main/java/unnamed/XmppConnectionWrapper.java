package unnamed;

import java.io.Writer;
import java.util.Collection;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.ObservableReader;
import org.jivesoftware.smack.util.ReaderListener;

/**
 * 封装了原生XMPPConnection，检测到网络错误时通知所有连接监听器
 */
public class XmppConnectionWrapper extends XMPPConnection {
	private boolean replaced = false;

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
	 * 已连接时发送下线presence. Closed as Smack closes a connection on an error, so that its
	 * listeners stay and connect() logs in again.
	 */
	public void sendUnavailablePresence() {
		if(this.isConnected()) {
			shutdown(new Presence(Presence.Type.unavailable));
		}
	}

	/**
	 * Smack keeps only the last child of a stream error, so a conflict that carries a text reads
	 * as "text"; the raw stream tells that this login was replaced by one elsewhere, and such a
	 * connection is not reconnected.
	 */
	@Override
	protected void initDebugger() {
		super.initDebugger();
		replaced = false;
		ObservableReader observed = new ObservableReader(reader);
		observed.addReaderListener(new ReaderListener() {
			public void read(String text) {
				if (text.contains("<conflict") && text.contains("urn:ietf:params:xml:ns:xmpp-streams")) {
					replaced = true;
				}
			}
		});
		reader = observed;
	}

	public boolean isReplaced() {
		return replaced;
	}

	@Override
	protected boolean isReconnectionAllowed() {
		return !replaced && super.isReconnectionAllowed();
	}

	public Writer getXmlWriter() {
		return writer;
	}
}
