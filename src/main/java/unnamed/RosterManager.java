package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The capabilities ("node#ver") each roster contact last announced.
 */
public class RosterManager {
    private final Map<String, String> caps = new HashMap<String, String>();

    public void updateCaps(String jid, String nodeVer) {
        caps.put(jid, nodeVer);
    }
}
