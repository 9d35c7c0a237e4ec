/*
 * Searches contacts as the user types, by letters or by keypad digits, and builds the result rows.
 * buildNameItems turns a contact into NameItems, one per combination of pinyin readings, each with
 * its pinyin and syllable offsets. search runs three passes and appends each sorted group after
 * the previous one: a name substring match, incremental pinyin matching through searchPinyin and
 * matchPinyinPrefix, and a number substring match. The passes share seenIds, so each contact id
 * appears at most once. Working lists live in fields, so calls on one instance must not overlap.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo360.kouxin.addressbook.vo.NameItem;
import com.qihoo360.kouxin.support.NativeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QuickFindHelper {
	// Keypad key to the characters it stands for
	private static final HashMap t9Map = new HashMap();
	/**
	 * When true, matchByName and searchPinyin start from ContactsCacheManager's results for the
	 * longest cached proper prefix of the query instead of the full candidate list.
	 */
	public boolean usePrefixCache = false;
	
    public QuickFindHelper() {
        // The table is filled only while empty, so the first instance builds it and later
        // instances reuse it. Each entry lists the key itself before its letters, so digits in a
        // name also match.
        if (t9Map.size() == 0) {
            t9Map.put('0', "0");
            t9Map.put('1', "1");
            t9Map.put('2', "2ABC");
            t9Map.put('3', "3DEF");
            t9Map.put('4', "4GHI");
            t9Map.put('5', "5JKL");
            t9Map.put('6', "6MNO");
            t9Map.put('7', "7PQRS");
            t9Map.put('8', "8TUV");
            t9Map.put('9', "9WXYZ");
            t9Map.put('+', "+");
            t9Map.put('*', "*");
            t9Map.put('#', "#");
        }
    }
    
    public static String passThrough(String key, String value) {
    	return key;
    }
    
    public static boolean isSearchChar(char ch) {
    	return Utils.isLetter(ch) || Utils.isDigit(ch) ||
    			ch=='*' || ch=='#' || ch=='+';
    }
    
    private static PinyinCandidate[] firstCombination(PinyinCandidate[][] pcs) {
    	PinyinCandidate[][] p = combinePinyin(pcs);
    	return p[0];
    }
    
    /**
     * Each character kept from the name gets a column of candidates, one per reading from
     * Utils.getPinyinArray. If the readings outnumber the characters, one item is made per
     * combination, so readings of 2 and 3 yield 6 items; otherwise one item joins each character's
     * first reading.
     */
    public static NameItem[] buildNameItems(String contactName, String number, long personid) {
    	StringBuffer sb = new StringBuffer();
    	for (int j = 0, l = contactName.length(); j < l; j++) {
    		char ch = contactName.charAt(j);
    		if (Utils.isChinese(ch) || isSearchChar(ch)) {
    			sb.append(ch);
    		}
    	}
    	String filteredName = sb.toString();
		int nChcarCnt = filteredName.length();
		PinyinCandidate[][] pcs = new PinyinCandidate[nChcarCnt][];
		int cnt = 0;
		for(int j = 0; j < nChcarCnt; j++) {
			String pys[] = Utils.getPinyinArray(filteredName.charAt(j));
			pcs[j] = new PinyinCandidate[pys.length];
			for(int k = 0; k < pys.length; k++) {
				pcs[j][k] = new PinyinCandidate();
				pcs[j][k].pinyin = pys[k];
				pcs[j][k].indexes.add(0);
			}
			cnt += pcs[j].length;
		}
		
		NameItem[] items = null;
		if (cnt > nChcarCnt) {
			// Some character has more than one reading: one item per combination
			PinyinCandidate[] p = firstCombination(pcs);
			items = new NameItem[p.length];
			for(int j = 0; j < p.length; j++) {
				items[j] = new NameItem();
				int pscnt = p[j].indexes.size();
				// lastHanziIndex is the offset where the last character's syllable starts.
				items[j].lastHanziIndex = (Integer) p[j].indexes.get(nChcarCnt - 1);
				items[j].firstLetterIndexArray = new int[pscnt];
				for(int k = 0; k < p[j].indexes.size(); k++) {
					items[j].firstLetterIndexArray[k] = (Integer) p[j].indexes.get(k);
				}
				
				items[j].name = contactName;
				items[j].number = number;
				items[j].personid = personid;
				items[j].uppercaseName = contactName.toUpperCase();
				items[j].pinyin = p[j].pinyin;
			}
		} else {
			// For example, readings ZHANG and SAN give pinyin ZHANGSAN, offsets [0,5] and
			// lastHanziIndex 5.
			items = new NameItem[1];
			items[0] = new NameItem();
			StringBuffer namepinyin = new StringBuffer();
			int []indexes = new int[nChcarCnt];
			int cursor = 0;
			for(int j = 0; j < nChcarCnt; j++) {
				String pinyin = pcs[j][0].pinyin;
				int index = namepinyin.length();
				namepinyin.append(pinyin);
				indexes[cursor++] = index;
				items[0].lastHanziIndex = indexes[cursor -1];
			}
			items[0].firstLetterIndexArray = new int[cursor];
			System.arraycopy(indexes, 0, items[0].firstLetterIndexArray, 0, cursor);
			items[0].name = contactName;
			items[0].number = number;
			items[0].personid = personid;
			items[0].uppercaseName = contactName.toUpperCase();
			items[0].pinyin = namepinyin.toString();
			
		}
		
		return items;
    }
    
    // Merges the first two columns of candidates until a single column remains
    private static PinyinCandidate[][] combinePinyin(PinyinCandidate[][] src) {
    	if (src.length > 1) {
    		int lenA = src[0].length;
    		int lenB = src[1].length;
    		PinyinCandidate[] p = new PinyinCandidate[lenA * lenB];
    		for(int j = 0; j < p.length; j++) {
    			p[j] = new PinyinCandidate();
    			// Row j pairs candidate j / lenB of the first column with candidate j % lenB of
    			// the second, matching the nested loop below, and inherits the first candidate's
    			// offsets.
    			p[j].indexes.addAll(src[0][j / lenB].indexes);
    		}
    		int index = 0;
    		for(int j = 0; j < lenA; j++) {
    			for(int k = 0; k < lenB; k++) {
    				p[index].pinyin = src[0][j].pinyin + src[1][k].pinyin;
    				// The second syllable starts right after the text before it; ZHANG followed by
    				// SAN adds offset 5.
    				p[index].indexes.add(src[0][j].pinyin.length());
    				index++;
    			}
    		}
    		
    		// The merged column replaces the first two, so each call shortens the array by one
    		// until a single column is left.
    		PinyinCandidate[][] r = new PinyinCandidate[src.length - 1][];
    		for(int j = 2; j < src.length; j++) {
    			r[j - 1] = src[j];
    		}
    		r[0] = p;
    		return combinePinyin(r);
    	} else {
    		return src;
    	}
    }
    
    /**
     * Reasons 0 and 3 show the name and number; reasons 1 and 2 show the name and pinyin unless
     * the pinyin equals the name. offsetAdj moves the matched positions to the matched text in
     * displayName: 0 for the name, and the name length plus one for text after the space.
     */
    public NameItem createDisplayItem(NameItem src, int reason) {
    	NameItem item = new NameItem(src, true);
    	item.reason = reason;
    	item.hightLightedIndexs.clear();
    	
    	int offsetAdj = 0;
    	if (reason == 0) {
    	    item.displayName = src.name + " " + src.number;
    	    offsetAdj = 0;
    	}  else if (reason == 1 || reason == 2) {
    	    if (src.pinyin.trim().equals(src.name.trim())) {
    	        item.displayName = src.name + " " + src.number;
    	        offsetAdj = 0;
    	    } else {
    	        StringBuffer displaypinyin = new StringBuffer();
    	        // Each syllable keeps the case of its first letter and lowercases the rest, so the
    	        // length stays the same and offsets map one to one; ZHANGSAN with offsets [0,5]
    	        // shows as ZhangSan.
    	        for (int j = 0; j < src.firstLetterIndexArray.length; j++) {
    	            displaypinyin.append(src.pinyin.charAt(src.firstLetterIndexArray[j]));
    	            int begin = src.firstLetterIndexArray[j] + 1;
    	            int endl = src.pinyin.length();
    	            if (j != src.firstLetterIndexArray.length - 1) {
    	                endl = src.firstLetterIndexArray[j + 1];
    	            }
    	            displaypinyin.append(src.pinyin.substring(begin, endl).toLowerCase());

    	        }
    	        item.displayName = src.name + " " + displaypinyin.toString();
    	        offsetAdj = item.name.length() + 1;
    	    }
    	} else if(reason == 3) {
    		item.displayName = src.name + " " + src.number;
    		offsetAdj = item.name.length() + 1;
    	}
    	for (int k = 0; k < item.lastindexs_size; k++) {
            item.hightLightedIndexs.add(k, item.lastindexs[k] + offsetAdj);
        }
    	
    	return item;
    }
    
    
    int matchStart = 0, matchEnd = 0;
    List matchedResults = new ArrayList();
    List candidates = new ArrayList();
    List nextCandidates = new ArrayList();
    private HashSet seenIds = new HashSet();
    private List allItems = new ArrayList();
    
	/**
	 * Letters in username must already be uppercase, since they are matched against uppercaseName.
	 * Each hit gets reason 0, highlights over the matched span and a matchedWeight lowered by the
	 * match position. For example, MING in LI MING matches at 3, highlights 3 to 6 and loses 3
	 * weight.
	 */
	public List matchByName(Context context, String username, List candidateList) {
		NameItem item = null;
		String nameSegment = null;
		List candidates = new ArrayList();
		List matchedResult = new ArrayList();
		
		int pos = 0;
		if (usePrefixCache) {
			// Prefixes are tried from longest to shortest, down to length 1. If none is cached,
			// pos ends at 0 and the full list is used below.
			for (pos = username.length() - 1; pos > 0; pos--) {
				nameSegment = username.substring(0, pos);
				List list = (List) ContactsCacheManager.nameResults.get(nameSegment);
				if (list != null) {
					candidates.addAll(list);
					break;
				}
			}
		}
		if (pos == 0) {
			candidates.addAll(candidateList);
		}
		
		for (Iterator iter = candidates.iterator(); iter.hasNext();) {
			item = (NameItem) iter.next();
			int index = item.uppercaseName.indexOf(username);
			if (index != -1) {
				NameItem newitem = new NameItem(item);
				newitem.clearLastIndexes();
				for (int k = 0; k < username.length(); k++) {
					newitem.addLastIndex(k + index);
				}
				newitem.reason = 0;
				newitem.matchedWeight -= index;
				matchedResult.add(newitem);
			}
		}
		return matchedResult;
	}
    
	/**
	 * Skips ids already found and adds new ones to seenIds, so this pass adds only contacts the
	 * earlier passes missed. Hits get reason 3 and the same highlight and weight rules as
	 * matchByName.
	 */
	public List matchByNumber(Context context, String username, List allItems, Set seenIds) {
	    List result = new ArrayList();
	    
	    for(int j = 0; j < allItems.size(); j++) {
	    	NameItem item = (NameItem) allItems.get(j);
	    	if ( seenIds.contains(item.id)) {
	    		continue;
	    	}
	    	int index = item.number.indexOf(username);
	    	if (index != -1 && !seenIds.contains(item.id)) {
				seenIds.add(item.id);
				NameItem newitem = new NameItem(item, true);
				for (int k = 0; k < username.length(); k++) {
					newitem.addLastIndex(k + index);
				}
				newitem.reason = 3;
				newitem.matchedWeight -= index;
				result.add(newitem);
			}
	    }
	    
	    return result;
	}
    
    
    /**
     * A null or empty username returns an empty list.
     */
    public List search(Context context, String username, boolean radical, List candidateList) {
    	List matchedResult = new ArrayList();
    	if (!TextUtils.isEmpty(username)) {
    	    // Other code that synchronizes on this list waits until the whole search ends.
    	    synchronized (candidateList) {
    	        seenIds.clear();
    	        
    	        System.currentTimeMillis();
    	        allItems.clear();
    	        
    	        System.currentTimeMillis();
    	        List nma = new ArrayList();
    	        allItems.addAll(candidateList);
    	        List m1 = matchByName(context, username, allItems);
    	        for (Iterator it = m1.iterator(); it.hasNext();) {
    	        	NameItem item = (NameItem) it.next();
    	        	if(!seenIds.contains(item.id)) {
    	        		seenIds.add(item.id);
    	        		nma.add(item);
    	        	}
    	        }
    	        // Collections.sort is stable, so the last sort decides first: frequency orders the
    	        // group, ties keep match-type order, and remaining ties keep pinyin order.
    	        sortByPinyin(nma);
    	        sortByMatchType(nma);
    	        sortByFrequency(nma);
    	        matchedResult.addAll(nma);
    	        System.currentTimeMillis();
    	        nma.clear();
    	        
    			searchPinyin(context, username, radical, allItems, seenIds, nma);
    			sortByPinyin(nma);
    			sortByMatchType(nma);
    			sortByFrequency(nma);
    			matchedResult.addAll(nma);
    			System.currentTimeMillis();
    			nma.clear();
    			
    			List m3 = matchByNumber(context, username, allItems, seenIds);
    			sortByPinyin(m3);
    			sortByMatchType(m3);
    			sortByFrequency(m3);
    			matchedResult.addAll(m3);
            }
        }

    	return matchedResult;
    }
    
    /**
     * Matches keywords one key at a time. Each candidate item is tried with every character the
     * key can stand for, and matchPinyinPrefix extends the item's matched prefix. Items that still
     * match become the candidates for the next key. On the last key, each item's best match goes
     * to sink, and the returned list holds all of that key's matches.
     */
    public List searchPinyin(Context context, String keywords, boolean radical,
    		List candidateList, Set seenIds, List sink) {
    	matchedResults.clear();
    	candidates.clear();
    	nextCandidates.clear();
    	
    	System.currentTimeMillis();
    	int pos = 0;
    	if (usePrefixCache) {
    		// On a cache hit, pos stays at the prefix length, so only the keys after the prefix
    		// are processed; for example, 2634 with 263 cached processes just 4.
    		for (pos = keywords.length() - 1; pos > 0; pos--) {
    			String nameSegment = keywords.substring(0, pos);
    			List list = (List) ContactsCacheManager.pinyinResults.get(nameSegment);
    			if (list != null) {
    				candidates.addAll(list);
    				break;
    			}
    		}
    	}
    	System.currentTimeMillis();
    	
    	if (pos == 0) {
    		candidates.addAll(candidateList);
    	}
    	System.currentTimeMillis();
    	
    	for (; pos < keywords.length(); pos++) {
    		char ch = keywords.charAt(pos);
    		String keywordCandidates = null;
    		System.currentTimeMillis();
    		// In radical mode the key is taken literally; otherwise a keypad digit expands to
    		// itself and its letters, such as 2 to 2ABC, and unmapped keys stand for themselves.
    		if (radical) {
    			keywordCandidates = String.valueOf(ch);
    		} else {
    			keywordCandidates = (String) t9Map.get(ch);
    		}
    		if (keywordCandidates == null) {
    			keywordCandidates = String.valueOf(ch);
    		}
    		
    		for (Iterator itor = candidates.iterator(); itor.hasNext();) {
    			NameItem nameItem = (NameItem) itor.next();
    			
    			// Items already in seenIds with reason 0 are skipped; any other item first resets
    			// nextCandidates so it collects only its own matches.
    			if (seenIds.contains(nameItem.id) && nameItem.reason == 0) {
    				continue;
    			} else {
    				nextCandidates.clear();
    			}

    			// Matching resumes from the last matched pinyin position; the indexOf below is
    			// only a quick check before the full match.
    			int start = 0;
    			if (nameItem.lastindexs_size > 0)
    			    start = nameItem.lastindexs[nameItem.lastindexs_size - 1];

    			for (int k = 0; k < keywordCandidates.length(); k++) {
    				char ch2 = keywordCandidates.charAt(k);
    				if (nameItem.pinyin.indexOf(ch2, start) >= 0) {
    					String matchwhat = nameItem.matchwhat + ch2;
    					NameItem[] items = matchPinyinPrefix(nameItem, matchwhat);
    					for (int h = 0; h < items.length; h++) {
    						if (items[h] != null) {
    							items[h].matchwhat = matchwhat;
    							items[h].reason = 2;
    							nextCandidates.add(items[h]);
    						}else {
    							break;
    						}
    					}
    				}
    			}
    			
    			if (nextCandidates.size() > 0) {
    				if (pos == keywords.length() - 1) {
    					// On the last key, hand only the best match of this item to the sink
    					byte maxMatchType = 0;
    					int index = -1, matchweight = 0;
    					// Keeps the last item whose type is at least the highest type seen so far
    					// and whose weight beats the best so far. Since matchweight starts at 0,
    					// nothing is picked when every weight is 0 or less.
    					for (int k = 0; k < nextCandidates.size(); k++) {
    						NameItem item = (NameItem) nextCandidates.get(k);
    						if (maxMatchType <= item.matchedType) {
    							maxMatchType = item.matchedType;
    							if (item.matchedWeight> matchweight) {
    								matchweight = item.matchedWeight;
    								index = k;
    							}
    						}
    					}
    					if (index != -1) {
    						NameItem newitem = (NameItem) nextCandidates.get(index);
    						if (!seenIds.contains(newitem.id)) {
    							seenIds.add(newitem.id);
    							sink.add(newitem);
    						}
    					}
    				}
    				
    				matchedResults.addAll(nextCandidates);
    			}
    		}
    		System.currentTimeMillis();
    		
    		// This key's matches become the next key's candidates; matchedResults is kept after
    		// the last key so that it can be returned.
    		candidates.clear();
    		candidates.addAll(matchedResults);
    		if (pos != keywords.length() - 1) {
    			matchedResults.clear();
    		}
    		System.currentTimeMillis();
    	}
    	
    	System.currentTimeMillis();
    	return matchedResults;
    }
    
    /**
     * Call this only once the instance is done, because the search methods use these fields.
     */
    public void release() {
        seenIds.clear();
        seenIds = null;
        allItems.clear();
        allItems = null;
        matchedResults.clear();
        candidates.clear();
        nextCandidates.clear();
        matchedResults = null;
        candidates = null;
        nextCandidates = null;
    }
    
    public void sortByFrequency(List candidates) {
		try {
			Collections.sort(candidates, new FreqComparator(this));
		} catch(Exception e) {
		    e.printStackTrace();
			Utils.doNothing("QuickFindHelper", "sortNameItemListByFreq " +
					e.toString());
		}
	}

    /**
     * Extends the item's match over the characters of matchwhat past the lastindexs_size already
     * matched. For each character, every current alternative goes through the native pinyin
     * matcher, and the results become the next alternatives. At most firstLetterIndexArray.length
     * alternatives are kept, and the array is null after the last one.
     */
    public NameItem[] matchPinyinPrefix(NameItem item, String matchwhat) {
        NameItem[] items = new NameItem[item.firstLetterIndexArray.length];
        NameItem[] curItems = new NameItem[item.firstLetterIndexArray.length];
        
        curItems[0] = new NameItem(item);
        for (int k = item.lastindexs_size; k < matchwhat.length(); k++) {
            char ch = matchwhat.charAt(k);
            int count = 0;
            for (int j = 0; j < curItems.length; j++) {
                if (curItems[j] == null) {
                    break;
                }
                NameItem[] m = NativeManager.findMatchedByPinyin(curItems[j], curItems[j].pinyin, 
                        curItems[j].matchedWeight, curItems[j].lastHanziIndex, 
                        curItems[j].firstLetterIndexArray,
                        curItems[j].firstLetterIndexArray.length, ch, 
                        curItems[j].lastindexs,
                        curItems[j].matchedType);
                if (m.length > 0) {
                    int n = Math.min(m.length, items.length - count);
                    System.arraycopy(m, 0, items, count, n);
                    count += n;
                }
            }
            for (int j = 0; j < curItems.length; j++) {
                curItems[j] = null;
            }
            System.arraycopy(items, 0, curItems, 0, items.length);
            // items is cleared between steps but left full after the last step; if matchwhat has
            // no unmatched characters, it is returned all null.
            if (k != matchwhat.length() - 1) {
                for (int j = 0; j < items.length; j++) {
                    items[j] = null;
                }
            }
        }
        return items;
    }

	public void sortByMatchType(List candidates) {
		try {
			Collections.sort(candidates, new MatchTypeComparator(this));
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}

    public void sortByPinyin(List candidates) {
        try {
            Collections.sort(candidates, new PinyinComparator2(this));
        } catch (Exception e) {
            e.printStackTrace();
            Utils.doNothing("QuickFindHelper", "sortNameItemListByPinyin " +
                    e.toString());
        }
    }
    
}
