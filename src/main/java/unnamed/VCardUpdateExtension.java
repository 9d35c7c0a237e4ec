/*
 * Packet extension for the x element in the vcard-temp:x:update namespace, with a static check
 * that tells whether a given extension is one.
 */
package unnamed;

import org.jivesoftware.smack.packet.DefaultPacketExtension;
import org.jivesoftware.smack.packet.PacketExtension;

/**
 * 头像更新扩展：&lt;x xmlns='vcard-temp:x:update'&gt;
 */
public class VCardUpdateExtension extends DefaultPacketExtension
{

	public VCardUpdateExtension() {
		super("x", "vcard-temp:x:update");
	}
	
	public static boolean isVCardUpdate(PacketExtension extension) {
		return extension.getElementName().equals("x") && extension.getNamespace().equals("vcard-temp:x:update");
	}
}
