/*
 * Holds one contact's identity, name, pinyin and number along with matching bookkeeping: weights,
 * a reason and match type, highlight positions, a first-letter index array and a fixed-capacity
 * list of last indexes. The class only stores, resets and copies this state. Its three copy
 * constructors differ in how much of it they carry over. Copies get their own index arrays and
 * highlight list, while the tag object and strings are shared with the source.
 */
package com.qihoo360.kouxin.addressbook.vo;

import java.util.ArrayList;
import java.util.List;

public class NameItem {
    
    public int id;
    public long personid;
    public String name;
    public String pinyin;
    public String number;
    public int sortweight;
    public String displayName;
    public int matchedWeight = 0;
    public String uppercaseName;
    public int lastHanziIndex = 0;
    /**
     * Capacity is fixed at 32, and only the first lastindexs_size entries are meaningful.
     */
    public int[] lastindexs = new int[32];
    public int lastindexs_size = 0;
    public String matchwhat = "";
    public int[] firstLetterIndexArray = null;
    public List hightLightedIndexs = new ArrayList();
    public int reason = -1;
    public byte matchedType = 0;
    public Object mTag;

    public NameItem() {
    }

    /**
     * Full copy. lastindexs is copied up to its used size into this item's own array.
     * firstLetterIndexArray is cloned into a new array when present. The highlight list gets the
     * same elements in a new list.
     */
    public NameItem(NameItem paramContactItem) {
        this.mTag = paramContactItem.mTag;
        this.id = paramContactItem.id;
        this.personid = paramContactItem.personid;
        this.name = paramContactItem.name;
        this.uppercaseName = paramContactItem.uppercaseName;
        this.pinyin = paramContactItem.pinyin;
        this.number = paramContactItem.number;
        this.matchedWeight = paramContactItem.matchedWeight;
        this.lastHanziIndex = paramContactItem.lastHanziIndex;
        System.arraycopy(paramContactItem.lastindexs, 0, this.lastindexs, 0,
                paramContactItem.lastindexs_size);
        this.lastindexs_size = paramContactItem.lastindexs_size;
        this.matchwhat = paramContactItem.matchwhat;
        this.sortweight = paramContactItem.sortweight;
        this.displayName = paramContactItem.displayName;
        this.hightLightedIndexs.addAll(paramContactItem.hightLightedIndexs);
        if (paramContactItem.firstLetterIndexArray != null) {
            this.firstLetterIndexArray = new int[paramContactItem.firstLetterIndexArray.length];
            System.arraycopy(paramContactItem.firstLetterIndexArray, 0, this.firstLetterIndexArray, 0,
                    paramContactItem.firstLetterIndexArray.length);
        }
        this.reason = paramContactItem.reason;
        this.matchedType = paramContactItem.matchedType;
    }

    /**
     * Same as the full copy, except that last indexes are carried over only when paramInt is 0.
     * For any other value, this copy starts with a count of zero.
     */
    public NameItem(NameItem paramContactItem, int paramInt) {
        this.mTag = paramContactItem.mTag;
        this.id = paramContactItem.id;
        this.personid = paramContactItem.personid;
        this.name = paramContactItem.name;
        this.uppercaseName = paramContactItem.uppercaseName;
        this.pinyin = paramContactItem.pinyin;
        this.number = paramContactItem.number;
        this.matchedWeight = paramContactItem.matchedWeight;
        this.lastHanziIndex = paramContactItem.lastHanziIndex;
        if (paramInt == 0) {
            System.arraycopy(paramContactItem.lastindexs, 0, this.lastindexs, 0,
                    paramContactItem.lastindexs_size);
            this.lastindexs_size = paramContactItem.lastindexs_size;
        }
        this.matchwhat = paramContactItem.matchwhat;
        this.sortweight = paramContactItem.sortweight;
        this.displayName = paramContactItem.displayName;
        this.hightLightedIndexs.addAll(paramContactItem.hightLightedIndexs);
        if (paramContactItem.firstLetterIndexArray != null) {
            this.firstLetterIndexArray = new int[paramContactItem.firstLetterIndexArray.length];
            System.arraycopy(paramContactItem.firstLetterIndexArray, 0, this.firstLetterIndexArray, 0,
                    paramContactItem.firstLetterIndexArray.length);
        }
        this.reason = paramContactItem.reason;
        this.matchedType = paramContactItem.matchedType;
    }

    /**
     * Copies everything except uppercaseName, lastHanziIndex and matchwhat, which keep their
     * defaults of null, 0 and the empty string.
     */
    public NameItem(NameItem paramContactItem, boolean pareamBoolean) {
        this.mTag = paramContactItem.mTag;
        this.id = paramContactItem.id;
        this.personid = paramContactItem.personid;
        this.name = paramContactItem.name;
        this.pinyin = paramContactItem.pinyin;
        this.number = paramContactItem.number;
        this.matchedWeight = paramContactItem.matchedWeight;
        this.displayName = paramContactItem.displayName;
        this.hightLightedIndexs.addAll(paramContactItem.hightLightedIndexs);
        this.reason = paramContactItem.reason;
        System.arraycopy(paramContactItem.lastindexs, 0, this.lastindexs, 0,
                paramContactItem.lastindexs_size);
        this.lastindexs_size = paramContactItem.lastindexs_size;
        this.sortweight = paramContactItem.sortweight;
        if (paramContactItem.firstLetterIndexArray != null) {
            this.firstLetterIndexArray = new int[paramContactItem.firstLetterIndexArray.length];
            System.arraycopy(paramContactItem.firstLetterIndexArray, 0, this.firstLetterIndexArray, 0,
                    paramContactItem.firstLetterIndexArray.length);
        }
        this.matchedType = paramContactItem.matchedType;
    }

    /**
     * Only resets the count. Old values stay in the array but are ignored, and later calls to
     * addLastIndex overwrite them.
     */
    public void clearLastIndexes() {
        this.lastindexs_size = 0;
    }

    /**
     * Appends at the current count. A 33rd call without a clear in between throws
     * ArrayIndexOutOfBoundsException.
     */
    public void addLastIndex(int paramInt) {
        this.lastindexs[this.lastindexs_size] = paramInt;
        this.lastindexs_size += 1;
    }
    
    @Override
    public String toString() {
        // Only name, uppercaseName, pinyin, number and the tag appear in the text.
        StringBuffer sb = new StringBuffer("name:" + this.name);
        sb.append(" uppercaseName:" + this.uppercaseName);
        sb.append(" pinyin:" + this.pinyin);
        sb.append(" number:" + this.number);
        sb.append("mTag is " + this.mTag);
        return sb.toString();
    }

    /**
     * The tag can be any object, and every copy constructor carries it over by reference.
     */
    public void setTag(Object theTag) {
        this.mTag = theTag;
    }

    public Object getTag() {
        return this.mTag;
    }
}
