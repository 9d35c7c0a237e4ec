package unnamed;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.provider.PacketExtensionProvider;

import org.xmlpull.v1.XmlPullParser;

public class XmppOobParser implements PacketExtensionProvider {
    @Override
    public PacketExtension parseExtension(XmlPullParser parser) {
        String serviceName = "";
        String namespace = "";
        boolean done = false;
        try {
            while (!done) {
                int eventType = parser.next();
                if (eventType == 2) {
                    String name = parser.getName();
                    if ("url".equals(name)) {
                        namespace = parser.nextText();
                    }
                    if ("desc".equals(name)) {
                        serviceName = parser.nextText();
                    }
                } else if (eventType == 3) {
                    if ("x".equals(parser.getName())) {
                        done = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new XmppOobExtension(namespace, serviceName);
    }
}
