package unnamed;

/**
 * Marks the constructor of ConnectionReceiver that ChatList may call; it carries nothing.
 */
public final class ChatListAccessMarker {
    private ChatListAccessMarker() {
    }
}
