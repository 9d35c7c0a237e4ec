/*
 * Orders buddy records by the first character of their display names, using that character's
 * pinyin from Utils; objects that are not BuddyRecord fail the cast in compare.
 */
package unnamed;

import com.qihoo360.kouxin.ui.mainscreen.CreateNewChat;

import java.util.Comparator;

public class BuddyNameComparator2 implements Comparator<Object> {
    final CreateNewChat activity;

    public BuddyNameComparator2(CreateNewChat activity) {
        this.activity = activity;
    }

    @Override
    public int compare(Object object1, Object object2) {
        return compareBuddies((BuddyRecord) object1, (BuddyRecord) object2);
    }

    /**
     * If either name is empty, the shorter name sorts first, so empty names lead; if either first
     * character has no pinyin, the empty-pinyin one sorts first; otherwise the pinyin strings
     * compare, with ties broken by the raw char codes. Two names that share a first character
     * compare equal.
     */
    public int compareBuddies(BuddyRecord object1, BuddyRecord object2) {
        int result = 0;
        if (object1.displayName.length() > 0 && object2.displayName.length() > 0) {
            String pinyin1 = Utils.getPinyin(object1.displayName.charAt(0));
            String pinyin2 = Utils.getPinyin(object2.displayName.charAt(0));
            if (pinyin1.length() > 0 && pinyin2.length() > 0) {
                result = pinyin1.compareTo(pinyin2);
                if (result == 0) {
                    result = object1.displayName.charAt(0) - object2.displayName.charAt(0);
                }
            } else {
                result = pinyin1.length() - pinyin2.length();
            }
        } else {
            result = object1.displayName.length() - object2.displayName.length();
        }
        return result;
    }
}
