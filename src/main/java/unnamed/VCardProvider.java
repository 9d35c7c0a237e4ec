package unnamed;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.packet.VCard;
import org.xmlpull.v1.XmlPullParser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Smack's vcard-temp parser, keeping the TYPE of the PHOTO, which Smack's own drops: the app tells
 * by it an image from the URL of an avatar.
 */
public class VCardProvider extends org.jivesoftware.smackx.provider.VCardProvider {
    private static final Pattern PHOTO_TYPE = Pattern.compile("<PHOTO>(?:(?!</PHOTO>).)*?<TYPE>([^<]*)</TYPE>", Pattern.DOTALL);

    @Override
    public IQ parseIQ(XmlPullParser parser) throws Exception {
        StringBuilder xml = new StringBuilder();
        for (int event = parser.getEventType(); ; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                xml.append('<').append(parser.getName()).append('>');
            } else if (event == XmlPullParser.END_TAG) {
                xml.append("</").append(parser.getName()).append('>');
                if ("vCard".equals(parser.getName())) {
                    break;
                }
            } else if (event == XmlPullParser.TEXT) {
                xml.append(StringUtils.escapeForXML(parser.getText()));
            }
        }
        VCard card = createVCardFromXML(xml.toString());
        Matcher type = PHOTO_TYPE.matcher(xml);
        if (type.find() && card.getAvatar() != null) {
            card.setAvatar(card.getAvatar(), type.group(1));
        }
        return card;
    }
}
