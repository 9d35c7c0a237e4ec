/*
 * Background task that checks the XMPP link with a ping and then marks stuck outgoing messages as
 * failed. doInBackground sends a PingPacket and waits up to 10 seconds for a RESULT reply with the
 * same packet ID. It then sets outgoing_status from 1 to -1 on sent text rows, limited to rows
 * older than 10 seconds when the ping succeeded. On the UI thread, onPostExecute restarts the idle
 * timer when connected or reports a network error on the connection otherwise.
 */
package unnamed;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;

import android.content.ContentValues;
import android.os.AsyncTask;

class OutgoingStatusResetTask extends AsyncTask<Void, Void, Boolean>
{
	final SmackManager manager;
	
	OutgoingStatusResetTask(SmackManager manager)
	{
		this.manager = manager;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		boolean connected = false;
		if(manager.connection != null && manager.connected)
		{
			PingPacket ping = new PingPacket();
			ping.setType(IQ.Type.GET);
			Utils.doNothing("SmackManager", ping.toXML());
			try
			{
				manager.connection.sendPacket(ping);
				
				PacketIDFilter filter = new PacketIDFilter(ping.getPacketID());
				PacketCollector collector = manager.connection.createPacketCollector(filter);
				// nextResult returns null after 10000 ms with no matching packet, and an error
				// reply fails the type check; both leave connected false.
				IQ iq = (IQ) collector.nextResult(10000L);
				if(iq != null && iq.getType() == IQ.Type.RESULT)
				{
					connected = true;
				}
			} catch(Exception e)
			{
				e.printStackTrace();
				connected = false;
			}
		}

		String selection;
		// Example: a ping answered at time T fails only rows whose time is below T - 10000, so a
		// message sent 4 seconds ago stays pending; without a ping every pending row fails.
		if(connected)
		{
			// 只处理10秒之前发出的消息
			selection = "receive_type=2 and type<3 and outgoing_status=1 and time<" + (System.currentTimeMillis() - 10000L);
		} else
		{
			// 处理所有 outgoing_status=1 的消息
			selection = "receive_type=2 and type<3 and outgoing_status=1";
		}
		
		ContentValues values = new ContentValues();
		values.put("outgoing_status", -1);
		// The update runs even when the connection is null or the ping failed.
		int affected = ChatDataStore.updateMessages(manager.context.getContentResolver(), values, selection, null);
		Utils.doNothing("SmackManager", "" + affected + " outgoing message has been changed to failed status...");
		
		return connected;
	}

	@Override
	protected void onPostExecute(Boolean connected)
	{
		// A failed ping reports a network error on the connection, if one exists.
		if(connected)
			manager.startIdleTimer();
		else if(manager.connection != null)
			manager.connection.onNetworkError();
		Utils.doNothing("SmackManager", "Connection status: is connected?" + connected);
	}
}
