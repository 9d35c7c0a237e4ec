/*
 * Outcome holder with a code that starts at 0, an optional XMPPError and a description.
 */
package unnamed;

import org.jivesoftware.smack.packet.XMPPError;

public class SendResult {
	
	public int code = 0;
	public XMPPError error = null;
	public String description = null;
	
}
