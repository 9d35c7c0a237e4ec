/*
 * Packet listener that forwards every presence to the manager's roster update and records the
 * sender of each subscribe request in the local contact table. An unknown sender is looked up by
 * vCard and inserted only if it has a non-empty nickname, while a known one gets its status
 * updated. After a successful write, a broadcast announces the request if the table holds at least
 * one contact.
 */
package unnamed;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

import android.content.Intent;

import com.qihoo360.kouxin.service.BgService;

class PresenceSubscribeHandler implements PacketListener
{
	final SmackManager manager;
	
	public PresenceSubscribeHandler(SmackManager manager)
	{
		this.manager = manager;
	}
	
	@Override
	public void processPacket(Packet packet)
	{
		if(packet instanceof Presence)
		{
			Presence p = (Presence) packet;
			// The sender's JID is the key for the local lookup and the value stored in a new
			// record.
			String selfJid= p.getFrom();
			String status=p.getStatus();
			// Runs for every presence type, before the subscribe check.
			manager.handleRosterUpdate(p);

			
			if(p.getType() == Presence.Type.subscribe) {
				
				// 保存陌生人请求到表里
				Utils.doNothing("SmackManager",  "------------------------------------------------------=====================================---------- p.getType() == Presence.Type.subscribe");
				
				boolean res = false;
				// check the Contact existed in the local database
				SubscribeRecord br = ChatDataStore.getXmppContactByJid(manager
						.getContext().getContentResolver(), selfJid);
				if(br==null){
					// if we don't have this contact,save it into the local database
					AccountSession jr=BgService.client.fetchVCard(selfJid);
					// A sender with no vCard or an empty nickname is dropped: nothing is stored
					// and no broadcast is sent.
					if(jr==null || jr.getNickName()==null||"".equals(jr.getNickName()))
						return;
					
					br = new SubscribeRecord();
					br.jid = selfJid;
					br.nickname = jr.getNickName();
					br.status = status;
					res=ChatDataStore.insertXmppContact(manager.getContext()
							.getContentResolver(), br);
					
				}else{
					// if this contact existed in the database,then update the status of this contact
					br.status=status;
					res=ChatDataStore.updateXmppContact(manager.getContext()
							.getContentResolver(), br,br.id);
					
				}
				// A failed insert or update ends here with no count and no broadcast.
				if(res){
					int count = ChatDataStore.countXmppContacts(manager
							.getContext().getContentResolver());
					if(count > 0) {
						// 广播数据库变化
						Intent i = new Intent("com.qihoo360.gaoyaguo.newsubscribe");
						manager.getContext().sendBroadcast(i);
					}
				}
				
			}
		}
	}
}
