/*
 * Orders buddy records so new buddies come first, then by the pinyin of the name's first
 * character, then by that character's code.
 */
package unnamed;

import com.qihoo360.kouxin.ui.buddy.BuddyList;

import java.util.Comparator;

public class BuddyNameComparator implements Comparator {

    final BuddyList list;

    public BuddyNameComparator(BuddyList buddyList) {
        this.list = buddyList;
    }

    public int compareBuddies(BuddyRecord buddy1, BuddyRecord buddy2) {
        // Null names are replaced inside the records themselves, so sorting changes them.
        if (buddy1.rosterName == null) {
            buddy1.rosterName = "";
        }
        if (buddy2.rosterName == null) {
            buddy2.rosterName = "";
        }
        // buddy2 minus buddy1 puts the larger isNewBuddy first: 1 against 0 gives 0 - 1 = -1, so
        // buddy1 sorts ahead.
        int compareValue = buddy2.isNewBuddy - buddy1.isNewBuddy;
        if (compareValue == 0) {
            if (buddy1.rosterName.length() <= 0 || buddy2.rosterName.length() <= 0) {
                // An empty name gives a negative difference against a non-empty one, so nameless
                // records come first; two empty names compare equal.
                compareValue = buddy1.rosterName.length() - buddy2.rosterName.length();
            } else {
                String py1 = Utils.getPinyin(buddy1.rosterName.charAt(0));
                String py2 = Utils.getPinyin(buddy2.rosterName.charAt(0));
                if (py1.length() <= 0 || py2.length() <= 0) {
                    // A character without pinyin sorts ahead of one with pinyin in the same way.
                    compareValue = py1.length() - py2.length();
                } else {
                    compareValue = py1.compareTo(py2);
                    if (compareValue == 0) {
                        // Equal pinyin falls back to the character code difference; characters
                        // after the first are never compared.
                        compareValue = buddy1.rosterName.charAt(0) - buddy2.rosterName.charAt(0);
                    }
                }
            }
        }
        return compareValue;
    }

    @Override // java.util.Comparator
    public int compare(Object obj, Object obj2) {
        return compareBuddies((BuddyRecord) obj, (BuddyRecord) obj2);
    }
}
