/*
 * Orders name items by sortweight, largest first; for example, weights 5 and 2 give 2 - 5 = -3, so
 * the weight-5 item comes first.
 */
package unnamed;

import com.qihoo360.kouxin.addressbook.vo.NameItem;

import java.util.Comparator;

class FreqComparator implements Comparator {
	final QuickFindHelper quickFindHelper;

	FreqComparator(QuickFindHelper quickFindHelper1) {
		quickFindHelper = quickFindHelper1;
	}

	public int compareBySortWeight(NameItem item1, NameItem item2) {
		int freq1 = item1.sortweight;
		int freq2 = item2.sortweight;
		return freq2 - freq1;
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareBySortWeight((NameItem) o1, (NameItem) o2);
	}
}
