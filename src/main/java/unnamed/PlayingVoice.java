/*
 * Serializable record of a downloaded voice file: message id, attachment id and path. incomingLoop
 * builds it, playingLoop takes it, and it is then sent as a broadcast extra.
 */
package unnamed;

import java.io.Serializable;

public class PlayingVoice implements Serializable {
    public int attachmentId;
    public int messageId;
    public String path;

    public PlayingVoice() {
        this.path = null;
        this.attachmentId = 0;
    }
}
