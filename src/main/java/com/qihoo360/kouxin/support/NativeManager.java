package com.qihoo360.kouxin.support;

import android.content.Context;

import com.qihoo360.kouxin.addressbook.vo.NameItem;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import unnamed.Utils;

/**
 * Pinyin, pinyin matching, phone-number locations and the protocol key. The pinyin comes from
 * pinyin4j; the locations from the asset phone_location.txt ("prefix,province,city,carrier").
 */
public class NativeManager {
    /** DES key of the backup and statistics protocols (the first 8 bytes are used). */
    public static String desKey = "kouxin88";

    private static final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
    private static final HashMap<String, String[]> locations = new HashMap<String, String[]>();
    private static int locationVersion = 0;

    public static void init(Context context) {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        if (locationVersion != 0) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    context.getAssets().open("phone_location.txt"), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split(",", -1);
                if (parts.length == 4) {
                    locations.put(parts[0], new String[] { parts[1], parts[2], parts[3] });
                }
            }
            reader.close();
            locationVersion = 1;
        } catch (Exception e) {
            Utils.doNothing("NativeManager", "no location data: " + e);
        }
    }

    /** The readings of a Chinese character, most common first, at most three; null for others. */
    public static String[] getPinyins(char c) {
        if (!Utils.isChinese(c)) {
            return null;
        }
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            if (readings == null || readings.length == 0) {
                return null;
            }
            LinkedHashSet<String> distinct = new LinkedHashSet<String>();
            for (int i = 0; i < readings.length && distinct.size() < 3; i++) {
                distinct.add(readings[i]);
            }
            return distinct.toArray(new String[distinct.size()]);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * One copy of item per way the typed letter ch can continue its match in pinyin: the letter
     * after the last matched one inside the same syllable, or the first letter of a later syllable.
     * Contiguous matches and earlier syllables weigh more; a match that runs over the syllables from
     * the first one on gets the higher type.
     */
    public static NameItem[] findMatchedByPinyin(NameItem item, String pinyin, int matchedWeight,
            int lastHanziIndex, int[] firstLetterIndexArray, int firstLetterCount, char ch,
            int[] lastindexs, byte matchedType) {
        List<NameItem> result = new ArrayList<NameItem>();
        int last = item.lastindexs_size > 0 ? lastindexs[item.lastindexs_size - 1] : -1;
        int lastSyllable = syllableOf(firstLetterIndexArray, firstLetterCount, last);
        boolean prefix = item.lastindexs_size == 0 || matchedType > 8;
        int next = last + 1;
        if (last >= 0 && next < pinyin.length() && pinyin.charAt(next) == ch
                && syllableOf(firstLetterIndexArray, firstLetterCount, next) == lastSyllable) {
            result.add(copy(item, next, matchedWeight + 3 + firstLetterCount - lastSyllable,
                    prefix ? (byte) 10 : (byte) 5));
        }
        for (int s = 0; s < firstLetterCount && result.size() < firstLetterCount; s++) {
            int start = firstLetterIndexArray[s];
            if (start > last && start < pinyin.length() && pinyin.charAt(start) == ch) {
                boolean adjacent = s == lastSyllable + 1;
                result.add(copy(item, start, matchedWeight + (adjacent ? 2 : 1) + firstLetterCount - s,
                        prefix && adjacent ? (byte) 10 : (byte) 5));
            }
        }
        return result.toArray(new NameItem[result.size()]);
    }

    private static int syllableOf(int[] starts, int count, int position) {
        int syllable = -1;
        for (int s = 0; s < count && starts[s] <= position; s++) {
            syllable = s;
        }
        return syllable;
    }

    private static NameItem copy(NameItem item, int position, int weight, byte type) {
        NameItem matched = new NameItem(item);
        matched.addLastIndex(position);
        matched.matchedWeight = weight;
        matched.matchedType = type;
        return matched;
    }

    public static int getCallShowDatabaseVersion() {
        return locationVersion;
    }

    /** {province, city, carrier} of the longest known prefix of digits, or three empty strings. */
    public static String[] getLocationInfo(String digits) {
        for (int length = Math.min(digits.length(), 7); length > 0; length--) {
            String[] location = locations.get(digits.substring(0, length));
            if (location != null) {
                return location;
            }
        }
        return new String[] { "", "", "" };
    }
}
