/*
 * Queue item holding only the message id of an incoming voice message that is waiting for
 * download.
 */
package unnamed;

public class IncomingVoiceInfo {
    public int messageId;

    public IncomingVoiceInfo() {
    }
}
