/*
 * Maps list positions to letter sections and back for a fast-scroll index. The section labels come
 * from one of two string arrays, chosen by whether indexType is 2. sectionStarts, sectionCounts
 * and totalCount are public and must be set from outside; until then, both lookups return -1.
 */
package unnamed;

import android.content.Context;
import android.database.DataSetObserver;
import android.widget.SectionIndexer;

import com.qihoo360.kouxin.R;

import java.util.HashMap;

public class LetterSectionIndexer extends DataSetObserver implements SectionIndexer {


    public int[] sectionStarts;
    public int[] sectionCounts;
    public int totalCount;
    private String[] sections = null;
    private int sectionCount;
    private HashMap cache = new HashMap();
    final String tag = "CustomAlphabetIndexer";

    public LetterSectionIndexer(Context context, int indexType) {
        super();
        if (indexType == 2) {
            sections = context.getResources().getStringArray(R.array.letter_buddy_list);
        } else {
            sections = context.getResources().getStringArray(R.array.letter_list);
        }
        sectionCount = sections.length;
    }

    /**
     * Returns the first list position of a section, or -1 for an out-of-range section or before
     * sectionStarts is set.
     */
    public int getPositionForSection(int section) {
        try {
            if ((section < 0) || (section >= sectionCount) || (sectionStarts == null)) {
                return -1;
            }
            return sectionStarts[section];
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Finds the first section start beyond the position and walks back to the nearest earlier
     * section that has rows. For example, with starts {0,3,3,7}, counts {3,0,4,2} and position 4,
     * start 7 is the first above 4 and section 2 has 4 rows, so the result is 2. A position past
     * every start falls to the last section, and a null array lands in the catch as -1.
     */
    public int getSectionForPosition(int position) {
        int result = -1;
        try {
            if ((position < 0) || (position >= totalCount)) {
                return result;
            }
            int savedIndex = -1;
            int[] array = sectionStarts;
            int len = array.length;
            for (int i = 0; i < len; i++) {
                if (array[i] > position) {
                    for (int j = i - 1; j >= 0; j--) {
                        if (sectionCounts[j] > 0)
                            return j;
                    }
                }
            }
            // nothing found: fall back to the last section
            result = savedIndex >= 0 ? savedIndex : len - 1;
        } catch (Exception e) {
            result = -1;
        }
        return result;
    }

    public Object[] getSections() {
        return sections;
    }

    public void onChanged() {
        super.onChanged();
    }

    public void onInvalidated() {
        super.onInvalidated();
    }


}
