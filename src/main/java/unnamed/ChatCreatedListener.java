/*
 * Hooks every chat the Smack chat manager creates, local or remote, so its messages go to a new
 * ChatMessageHandler that shares this SmackManager.
 */
package unnamed;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;

class ChatCreatedListener implements ChatManagerListener
{
	final SmackManager manager;
	
	ChatCreatedListener(SmackManager manager)
	{
		this.manager = manager;
	}
	
	
	@Override
	public void chatCreated(Chat chat, boolean local)
	{
		Utils.doNothing("SmackManager", "ChatManagerListener.chatCreated from " + chat.getParticipant());
		chat.addMessageListener(new ChatMessageHandler(manager));
	}
}
