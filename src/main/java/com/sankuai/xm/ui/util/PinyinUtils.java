/*
 * Converts Chinese text to pinyin for sorting and search, memoising each input's result in an LRU
 * cache of 1000 entries.
 */
package com.sankuai.xm.ui.util;

import com.github.stuxuhai.jpinyin.PinyinException;
import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import android.util.LruCache;

public class PinyinUtils {

    private static final LruCache<String, String[]> pyCache = new LruCache<String, String[]>(1000);

    /**
     * Returns two elements: the full toneless pinyin with no separator, then the short initials
     * form. On PinyinException both elements are the input unchanged, and that fallback is cached
     * too.
     */
    public static final String[] hanzi2Pinyin(String inputString) {
        String[] pys = pyCache.get(inputString);
        if (pys == null) {
            try {
                pys = new String[] {
                        PinyinHelper.convertToPinyinString(inputString, "", PinyinFormat.WITHOUT_TONE),
                        PinyinHelper.getShortPinyin(inputString) };
            } catch (PinyinException e) {
                // jpinyin refuses a character it has no reading for: the name sorts as written
                pys = new String[] { inputString, inputString };
            }
            pyCache.put(inputString, pys);
        }
        return pys;
    }
}
