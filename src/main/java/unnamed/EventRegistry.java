/*
 * Keeps two lists, one of roster listeners added through addItem and one of ListHolder objects
 * added through addListener, plus a status string that starts empty.
 */
package unnamed;

import org.jivesoftware.smack.RosterListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class EventRegistry {
    private String status;
    private List listeners;
    private List items;

    public EventRegistry() {
        items = new ArrayList();
        listeners = new ArrayList();
        status = "";
    }

    /**
     * Iterates over a snapshot of items, so later additions do not disturb an iteration already
     * running. Calling remove on this iterator throws UnsupportedOperationException.
     */
    public Iterator iterator2() {
        return Collections.unmodifiableList(new ArrayList(items)).iterator();
    }

    public void addItem(RosterListener item) {
        items.add(item);
    }

    public void addListener(ListHolder listener) {
        listeners.add(listener);
    }
}
