/*
 * Orders name items by pinyin: first by the syllable of the name's first character, then by the
 * name's first character itself, then by the rest of the pinyin.
 */
package unnamed;

import com.qihoo360.kouxin.addressbook.vo.NameItem;

import java.util.Comparator;

class PinyinComparator2 implements Comparator {
	final QuickFindHelper quickFindHelper;

	PinyinComparator2(QuickFindHelper quickFindHelper1) {
		quickFindHelper = quickFindHelper1;
	}

	public int compareByPinyin(NameItem item1, NameItem item2) {
		if (item1.pinyin.length() > 0 && item2.pinyin.length() > 0) {
			int split1 = item1.pinyin.length();
			// firstLetterIndexArray[1] is where the second syllable starts; for example, pinyin
			// ZHANGSAN with offsets [0,5] splits into ZHANG and SAN.
			if (item1.firstLetterIndexArray.length > 1) {
				split1 = item1.firstLetterIndexArray[1];
			}
			String firstpinyin1 = item1.pinyin.substring(0, split1);
			int split2 = item2.pinyin.length();
			if (item2.firstLetterIndexArray.length > 1) {
				split2 = item2.firstLetterIndexArray[1];
			}
			String firstpinyin2 = item2.pinyin.substring(0, split2);
			int r = firstpinyin1.compareTo(firstpinyin2);
			if (r == 0) {
				char ch1 = item1.name.charAt(0);
				char ch2 = item2.name.charAt(0);
				if (ch1 != ch2) {
					r = ch1 - ch2;
				} else {
					String suffixpinyin1 = item1.pinyin.substring(split1);
					String suffixpinyin2 = item2.pinyin.substring(split2);
					r = suffixpinyin1.compareTo(suffixpinyin2);
				}
			}
			return r;
		} else {
			// Items with empty pinyin sort before the rest, since 0 minus a positive length is
			// negative; two empty ones compare equal.
			return item1.pinyin.length() - item2.pinyin.length();
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		return compareByPinyin((NameItem) o1, (NameItem) o2);
	}
}
