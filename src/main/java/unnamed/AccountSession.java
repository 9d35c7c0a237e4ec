package unnamed;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A vCard as the app keeps it. Its PHOTO TYPE tells a JPEG ("image/jpeg") from an avatar kept on
 * the file server, whose URL is the BINVAL and whose TYPE is "url:" and the upload time in seconds.
 */
public class AccountSession extends VCard {
    private static final Pattern PHOTO_TYPE = Pattern.compile("<PHOTO>(?:(?!</PHOTO>).)*?<TYPE>([^<]*)</TYPE>", Pattern.DOTALL);

    private Connection connection;
    private String user;
    private boolean loaded = false;

    @Override
    public void load(Connection connection) throws XMPPException {
        this.connection = connection;
        super.load(connection);
        loaded = true;
    }

    @Override
    public void load(Connection connection, String user) throws XMPPException {
        this.connection = connection;
        this.user = user;
        super.load(connection, user);
        loaded = true;
    }

    /** Loads the card again from where it was last loaded; a card never loaded stays as it is. */
    public void load() {
        try {
            if (connection != null && user != null) {
                load(connection, user);
            } else if (connection != null) {
                load(connection);
            }
        } catch (XMPPException e) {
            Utils.doNothing("AccountSession", "load fail! " + e.getMessage());
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public String getAvatarType() {
        Matcher type = PHOTO_TYPE.matcher(getChildElementXML());
        return type.find() ? type.group(1) : null;
    }
}
