/*
 * Orders name items so that better matches come first, comparing matchedType and matchedWeight,
 * both in descending order.
 */
package unnamed;

import com.qihoo360.kouxin.addressbook.vo.NameItem;

import java.util.Comparator;

class MatchTypeComparator implements Comparator {
	final QuickFindHelper quickFindHelper;

	MatchTypeComparator(QuickFindHelper quickFindHelper1) {
		quickFindHelper = quickFindHelper1;
	}

	public int compareByMatchType(NameItem item1, NameItem item2) {
		byte t1 = item1.matchedType;
		byte t2 = item2.matchedType;
		// If either type is 8 or less, the higher type wins and weight only breaks ties; if both
		// exceed 8, weight decides first. For example, types 9 and 10 with weights 4 and 7 put the
		// weight-7 item first.
		if (t1 <= 8 || t2 <= 8) {
			if (t1 != t2) {
				return t2 - t1;
			} else {
				return item2.matchedWeight - item1.matchedWeight;
			}
		} else {
			if (item2.matchedWeight != item1.matchedWeight) {
				return item2.matchedWeight - item1.matchedWeight;
			} else {
				return t2 - t1;
			}
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByMatchType((NameItem) o1, (NameItem) o2);
	}
}
