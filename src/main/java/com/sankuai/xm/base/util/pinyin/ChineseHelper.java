/*
 * Looks up every pinyin reading of one character whose code point is given as a hexadecimal
 * string. convertPinyinArray rejects empty input, getPinyinArray parses the hex text to an int,
 * and getPinyinArrayWithUnicode picks one of six lookup tables by the code point's range. The
 * space-separated result is then split into an array. A code point outside every range comes back
 * as its own hex string, so the caller gets a one-element array holding its input.
 */
package com.sankuai.xm.base.util.pinyin;

import android.text.TextUtils;

public class ChineseHelper {
    /**
     * 根据输入的Unicode字符，获取它的汉语拼音，注：此方法用于获取多音字
     *
     * @param nCode char型字符的十六进制Unicode值
     * @return 该字符的全部拼音，以空格分隔组成的字符串。
     * 如果该字符不在拼音表的范围内，则原样返回nCode。
     */
    private static String getPinyinArray(String nCode) {
        // Unicode是十六进制的，那么求得十进制的Unicode
        int nUnicode = Integer.parseInt(nCode, 16);

        return getPinyinArrayWithUnicode(nUnicode, nCode);
    }

    /**
     * 根据输入的Unicode字符，获取它的汉语拼音，注：此方法用于获取多音字
     *
     * @param nUnicode char型字符, 十进制
     * @param defValue 当nUnicode不在拼音表的范围内时，将defValue默认的返回。
     * @return 同getPinyinArray(String nCode)注释。
     */
    private static String getPinyinArrayWithUnicode(int nUnicode, String defValue) {
        // The six ranges are contiguous and do not overlap, each upper bound being the next
        // range's exclusive lower bound; e.g. 25000 is above 24960 and at most 28707, so
        // ChineseData2 answers it.
        if (nUnicode >= 12295 && nUnicode <= 22463) {
            return ChineseData.getPinyinArray(nUnicode);
        } else if (nUnicode > 22463 && nUnicode <= 24960) {
            return ChineseData1.getPinyinArray(nUnicode);
        } else if (nUnicode > 24960 && nUnicode <= 28707) {
            return ChineseData2.getPinyinArray(nUnicode);
        } else if (nUnicode > 28707 && nUnicode <= 32455) {
            return ChineseData3.getPinyinArray(nUnicode);
        } else if (nUnicode > 32455 && nUnicode <= 36201) {
            return ChineseData4.getPinyinArray(nUnicode);
        } else if (nUnicode > 36201 && nUnicode <= 40869) {
            return ChineseData5.getPinyinArray(nUnicode);
        } else {
            // Code points below the first bound or above the last return defValue unchanged, which
            // for getPinyinArray is the original hex text.
            return defValue;
        }
    }

    /**
     * 获取指定Unicode字符的所有汉语拼音
     *
     * @param nCode 字符的Unicode值
     * @return 所有的汉语拼音（包括多音字），nCode为空时返回 null
     */
    public static String[] convertPinyinArray(String nCode) {
        // Null or empty input gives null rather than an empty array.
        if (TextUtils.isEmpty(nCode)) {
            return null;
        }

        // Integer.parseInt inside getPinyinArray throws NumberFormatException when nCode is not
        // valid hexadecimal.
        String code = getPinyinArray(nCode);

        // Splitting on a single space gives one array entry per reading; PinyinUtils takes entry 0
        // when it wants only one reading.
        return code.split(" ");
    }
}
