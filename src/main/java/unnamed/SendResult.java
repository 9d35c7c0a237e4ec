package unnamed;

/**
 * Outcome of a send: code 0 by default, error and description null unless set.
 */
public class SendResult {
	
	public int code = 0;
	public XmppError error = null;
	public String description = null;
	
}
