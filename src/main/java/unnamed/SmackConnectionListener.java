/*
 * Connection listener that keeps the SmackManager's connected flag and idle timer in step with the
 * connection. A normal or error close clears the flag, cancels the idle timer and broadcasts a
 * presence change. An error close also reports to the manager's event listener, and when the login
 * was replaced it turns the connection off and broadcasts logout and kick-off intents. A
 * successful reconnect sends available presence, restarts keep-alive and the idle timer, and
 * resends pending messages.
 */
package unnamed;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;

import android.content.Intent;

class SmackConnectionListener implements ConnectionListener
{
	final SmackManager manager;
	
	SmackConnectionListener(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void connectionClosed()
	{
		Utils.doNothing("SmackManager", "mConnectionListener ------------------------- connectionClosed");
		manager.connected = false;
		manager.cancelIdleTimer();
		Intent intent = new Intent("com.qihoo360.gaoyaguo.presence_changed");
		manager.getContext().sendBroadcast(intent);
	}
	
	@Override
	public void connectionClosedOnError(Exception e)
	{
		Utils.doNothing("SmackManager", "mConnectionListener ------------------------- connectionClosedOnError: " + e.getMessage());
		manager.connected = false;
		// The event listener is optional; the steps below run whether or not it is set.
		if(manager.eventListener != null)
		{
			manager.eventListener.onError(e);
		}
		manager.cancelIdleTimer();
		if(e instanceof XMPPException)
		{
			XMPPException exp = (XMPPException) e;
			StreamError streamError = exp.getStreamError();
			if(streamError != null)
			{
				String reason = streamError.getCode();
				Utils.doNothing("SmackManager", "StreamError ---------------------- reason:" + reason);
				// Either the stream error code conflict or the wrapper's isReplaced flag counts,
				// and isReplaced catches a conflict seen in the raw stream when the reported code
				// differs.
				if("conflict".equals(reason) || (manager.connection != null && manager.connection.isReplaced()))
				{
					AppEnv.setConnectionTurnedOff(manager.context, true);
					manager.context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.message.logout"));
					manager.context.sendBroadcast(new Intent("com.qihoo360.gaoyaguo.kickoffdlg"));
				}
			}
		}
		Intent intent = new Intent("com.qihoo360.gaoyaguo.presence_changed");
		manager.getContext().sendBroadcast(intent);
	}
	
	@Override
	public void reconnectionSuccessful()
	{
		Utils.doNothing("SmackManager", "reconnectionSuccessful");
		// The flag is set before presence, timers and pending messages, so code that checks
		// connected sees the link as up during these steps.
		manager.connected = true;
		if(manager.connection != null)
		{
			manager.connection.sendPacket(new Presence(Presence.Type.available));
		}
		manager.keepAlive();
		manager.broadcastConnectionChange(0);
		manager.startIdleTimer();
		// Pending messages are resent last, once presence and timers are restored.
		manager.pendingMessageHelper.sendPendingMessage();
	}

	@Override
	public void reconnectingIn(int seconds)
	{
	}

	@Override
	public void reconnectionFailed(Exception e)
	{
	}
}
