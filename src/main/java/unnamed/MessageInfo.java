/*
 * Plain holder for an outgoing attachment's details, filled by PendingMessageHelper and passed to
 * FilePipeClient.upload.
 */
package unnamed;

public class MessageInfo {
    public String body;
    public int contentType = 0;
    public String duration;
    public String fromId;
    public String fromName;
    public String remark = null;
    public String toAddress;

    public MessageInfo() {
    }
}
