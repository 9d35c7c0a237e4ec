/*
 * Comparator that orders RosterEntry objects by name with String.compareTo.
 */
package unnamed;

import org.jivesoftware.smack.RosterEntry;

import java.util.Comparator;

/**
 * 按名称比较RosterEntry的比较器
 *
 */
class ItemNameComparator implements Comparator {

    final RosterManager rosterManager;

    ItemNameComparator(RosterManager rosterManager) {
        this.rosterManager = rosterManager;
    }

    public int compareItems(RosterEntry j1, RosterEntry j2) {
        // Compares UTF-16 code units, so "B" sorts before "a". A null name throws
        // NullPointerException.
        return j1.getName().compareTo(j2.getName());
    }

    @Override
    public int compare(Object x0, Object x1) {
        return compareItems((RosterEntry) x0, (RosterEntry) x1);
    }
}
