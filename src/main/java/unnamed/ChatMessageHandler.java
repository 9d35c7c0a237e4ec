/*
 * Routes each chat message by the numeric kind SmackManager assigns it: kinds 4 and 5 mark an
 * outgoing message sent or failed, and kind 6 may send a request ack. Kinds 1 and 2 are
 * acknowledged and then handled, kinds 3, 7 and 8 are dropped, and any other kind is handled
 * without an ack.
 */
package unnamed;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

class ChatMessageHandler implements MessageListener
{
	final SmackManager manager;

	ChatMessageHandler(SmackManager manager)
	{
		this.manager = manager;
	}

	@Override
	public void processMessage(Chat chat, Message msg)
	{
		// 按消息类型分发
		switch(manager.messageTypeOf(msg))
		{
			case 3:
				break;
			case 4:
				manager.markOutgoingSent(msg);
				break;
			case 5:
				manager.markOutgoingFailed(msg);
				break;
			case 6:
				if(manager.needsReqAck(msg))
					manager.sendReqAck(chat, msg);
				break;
			case 1:
			case 2:
				// The ack goes out before handling, so it is already sent if handleIncomingMessage
				// throws.
				manager.sendAck(chat, msg);
				manager.handleIncomingMessage(msg, false, null);
				break;
			case 7:
			case 8:
				break;
			default:
				manager.handleIncomingMessage(msg, false, null);
				break;
		}
	}
}
