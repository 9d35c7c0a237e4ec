/*
 * Provider that reads an out-of-band element back into an XmppOobExtension. It pulls parser events
 * until the closing x tag and takes the text of any url and desc children. A missing child leaves
 * its field as an empty string. A parse error is printed, and whatever was read so far is still
 * returned.
 */
package unnamed;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;

import org.xmlpull.v1.XmlPullParser;

public class XmppOobParser implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {
        String desc = "";
        String url = "";
        boolean done = false;
        try {
            while (!done) {
                int eventType = parser.next();
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("url".equals(name)) {
                        // nextText moves the parser past the child's end tag, so that end tag
                        // never reaches the END_TAG branch below.
                        url = parser.nextText();
                    }
                    if ("desc".equals(name)) {
                        desc = parser.nextText();
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    if ("x".equals(parser.getName())) {
                        done = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new XmppOobExtension(url, desc);
    }
}
