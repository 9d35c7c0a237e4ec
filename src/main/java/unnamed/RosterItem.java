/*
 * Holds a roster entry's jid, an optional nickname and its group names, and renders them as an XML
 * item element with one child element per group.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class RosterItem {

    private String jid;
    private String nickname;
    private final List groups;

    public RosterItem(String jid, String nick, String groups[]) {
        this.groups = new ArrayList();
        this.jid = jid;
        nickname = nick;
        // A null array leaves the group list empty, and toXml then writes no group elements.
        if (groups != null)
        {
            this.groups.addAll(Arrays.asList(groups));
        }
    }

    public String toXml() {
        StringBuilder buf = new StringBuilder();
        buf.append("<item jid=\"").append(XmlEscaper.escape(jid)).append("\"");
        // The name attribute is left out when nickname is null. For example, jid "j", nick "N" and
        // groups {"g"} give <item jid="j" name="N"><group>g</group></item>.
        if(nickname != null){
            buf.append(" name=\"").append(XmlEscaper.escape(nickname)).append("\"");
        }
        buf.append(">");
        List list = groups;
        // Locks the group list during the loop, so code that synchronizes on the same list cannot
        // change it partway through.
        synchronized(list) {
            for(Iterator it = groups.iterator(); it.hasNext();) {
                String group = (String)it.next();
                buf.append("<group>").append(XmlEscaper.escape(group)).append("</group>");
            }

        }
        buf.append("</item>");
        return buf.toString();
    }


}
