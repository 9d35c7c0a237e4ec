/*
 * One pinyin spelling of part of a name, with the start offset of each syllable in it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class PinyinCandidate {
	String pinyin;
	List indexes = new ArrayList();

	@Override
	public String toString() {
		return new StringBuffer().append("pinyin:" + pinyin).append(indexes)
				.toString();
	}
}
