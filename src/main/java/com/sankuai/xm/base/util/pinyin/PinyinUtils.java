/*
 * Turns text containing Chinese characters into full pinyin spellings and initials, either taking
 * each character's first reading or expanding every reading into all combinations. Each conversion
 * loop treats a character as convertible when isChinese matches it or it equals the 〇 constant,
 * and gets its readings from ChineseHelper.convertPinyinArray using the character's hex code.
 * convertToPinyinString and getShortPinyin produce one spelling each. convertToPinyinStringArray
 * and getShortPinyinArray build per-segment reading lists, which splitPinYin and splitJPinYin
 * multiply out into every combination. hanzi2Pinyin and hanzi2PinyinAll package the full and short
 * results, and getPinyinContent appends the combined forms after the original text.
 */
package com.sankuai.xm.base.util.pinyin;

import android.text.TextUtils;

import com.sankuai.xm.base.util.MLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PinyinUtils {
    /**
     * Checked next to isChinese in the conversion loops because the regex in isChinese does not
     * match this character.
     */
    private final static char CHINESE_LING = '〇';

    /**
     * 汉字转化为拼音
     */
    public static String getPinyinContent(String content) {
        // Returns null for empty input or when hanzi2PinyinAll fails; e.g. "ab" gives "ab ab ab ",
        // the text followed by its unchanged full form and short form, each followed by a space.
        if (!TextUtils.isEmpty(content)) {
            String[] pinyinArray = hanzi2PinyinAll(content);
            if (pinyinArray != null) {
                StringBuffer pinyinStrBuilder = new StringBuffer(content);
                pinyinStrBuilder.append(" ");
                for (String pinyin : pinyinArray) {
                    pinyinStrBuilder.append(pinyin).append(" ");
                }
                return pinyinStrBuilder.toString();
            }
        }
        return null;
    }

    /**
     * 汉字转化为拼音 ，同一个汉字多个拼音组成的词，只取第一个
     *
     * @param inputString
     * @return 第一个字符串是全拼，第二个字符串是缩拼<br>
     * <p/>
     * <br>
     * 例：<br>
     * "Hello World!!!" ->{"Hello World!!!", "Hello World!!!"} <br>
     * 中国 ->{"zhongguo", "zg"}<br>
     * 模世界 ->{"moshijie", "msj"} <br>
     * 长高 ->{"zhanggao", "zg"}
     */
    public static String[] hanzi2Pinyin(String inputString) {
        String pinyin;
        String jpinyin;
        String[] hanzi2PinyinStrs = null;
        // Any exception, such as a NullPointerException from null input, is logged and the method
        // returns null instead of a half-filled array.
        try {
            pinyin = PinyinUtils.convertToPinyinString(inputString, "");
            jpinyin = PinyinUtils.getShortPinyin(inputString);
            // The array is created only after both conversions succeed, so the result is either
            // null or holds the full spelling at index 0 and the initials at index 1.
            hanzi2PinyinStrs = new String[2];
            hanzi2PinyinStrs[0] = pinyin;
            hanzi2PinyinStrs[1] = jpinyin;
        } catch (Exception e) {
            MLog.e(PinyinUtils.class, "PinyinUtils.hanzi2Pinyin, e=" + e.getMessage());
        }
        return hanzi2PinyinStrs;
    }


    /**
     * 汉字转化为拼音 ，同一个汉字多个拼音组成的词，都要取出
     *
     * @param inputString 输入汉子
     * @return pinyinStrArray 返回汉子的全拼，和所有缩拼数组 <br>
     */
    public static String[] hanzi2PinyinAll(String inputString) {
        String[] hanzi2PinyinAllStrs = null;
        try {
            String[] pinyinStrArray = PinyinUtils.convertToPinyinStringArray(inputString, "");
            String[] jPinyinStrArray = PinyinUtils.getShortPinyinArray(inputString);

            // convertToPinyinStringArray returns null for an empty string, and then the result
            // stays null; getShortPinyinArray always returns an array, so its length can be read.
            if (pinyinStrArray != null) {
                int pinyinArrayLength = pinyinStrArray.length;
                int jPinyinArrayLength = jPinyinStrArray.length;
                // Arrays.copyOf keeps the full spellings at the front and pads the array with
                // nulls, which the arraycopy then overwrites with the short spellings; e.g. 2 full
                // and 3 short spellings give 5 entries.
                hanzi2PinyinAllStrs = Arrays.copyOf(pinyinStrArray, pinyinArrayLength + jPinyinArrayLength);
                System.arraycopy(jPinyinStrArray, 0, hanzi2PinyinAllStrs, pinyinArrayLength, jPinyinArrayLength);
            }
        } catch (Exception e) {
            MLog.e(PinyinUtils.class, "PinyinUtils.hanzi2PinyinAll, e=" + e.getMessage());
        }
        return hanzi2PinyinAllStrs;
    }

    /**
     * 将str转换成拼音，如果不是汉字或者没有对应的拼音，则不作转换
     * 如： 陈一二a --> chen yi er a
     *
     * @param str
     * @param separator 分隔符
     */
    public static String convertToPinyinString(String str, String separator) {
        StringBuilder tmp = new StringBuilder();
        char nOneChar;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            nOneChar = str.charAt(i);
            if (isChinese(nOneChar) || nOneChar == CHINESE_LING) {
                String nUnicode = Integer.toHexString(0xFFFF & nOneChar);
                String[] pinyin = ChineseHelper.convertPinyinArray(nUnicode);
                if (pinyin == null) {
                    tmp.append(nOneChar);
                } else {
                    // 默认取第一个
                    tmp.append(pinyin[0]);
                }
                // The separator follows every convertible character except one at the very end of
                // str, so no trailing separator is added.
                if (i < len - 1) {
                    tmp.append(separator);
                }
            } else {
                tmp.append(nOneChar);
                // A non-Chinese character gets a separator only when the next character matches
                // isChinese, so a run of letters such as "ab" stays joined.
                if ((i + 1 < len) && isChinese(str.charAt(i + 1))) {
                    tmp.append(separator);
                }
            }
        }

        return tmp.toString();
    }


    /**
     * 将str转换成拼音，如果不是汉字或者没有对应的拼音，则不作转换，含有多音汉字
     * 如： 陈一二a --> chen yi er a
     *
     * @param str
     * @param separator 分隔符
     */
    public static String[] convertToPinyinStringArray(String str, String separator) {
        char nOneChar;
        // Each entry lists the alternatives for one position: all readings of one Chinese
        // character, or a single element holding a whole run of other characters.
        List<String[]> pinyins = new ArrayList<String[]>();
        StringBuilder tmp = new StringBuilder();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            nOneChar = str.charAt(i);
            if (isChinese(nOneChar) || nOneChar == CHINESE_LING) {
                String nUnicode = Integer.toHexString(0xFFFF & nOneChar);
                String[] pinyin = ChineseHelper.convertPinyinArray(nUnicode);
                if (pinyin != null) {
                    pinyins.add(pinyin);
                } else {
                    // A character without a lookup result stands in for itself as its only
                    // reading.
                    pinyins.add(new String[]{String.valueOf(nOneChar)});
                }
            } else {
                tmp.append(nOneChar);
                // A non-Chinese run is flushed as one segment when the next character is
                // convertible or the string ends; e.g. "ab中" gives the segment "ab" followed by
                // the readings of 中.
                if (i + 1 < len) {
                    if (isChinese(str.charAt(i + 1)) || str.charAt(i + 1) == CHINESE_LING) {
                        pinyins.add(new String[]{tmp.toString()});
                        tmp.setLength(0);
                    }
                } else {
                    pinyins.add(new String[]{tmp.toString()});
                }
            }
        }
        // Empty input leaves no segments and returns null; otherwise splitPinYin expands the
        // segments into every combination joined by separator.
        return !pinyins.isEmpty() ? splitPinYin(pinyins, separator) : null;
    }


    /**
     * 取字符串中的简拼，汉字取拼音首字母，非汉字部分原样保留
     *
     * @param str
     * @return 汉字按规则转成拼音，非汉字部分依旧保留
     */
    public static String getShortPinyin(String str) {
        char nOneChar;
        // The # joins the readings of one Chinese run so that they can be split apart again to
        // take each reading's first letter.
        String separator = "#";
        StringBuilder strBuilder = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        int nEnd;
        String hanziPinyin;
        int len = str.length();
        for (int i = 0; i < len; i++) {
            nOneChar = str.charAt(i);
            if (isChinese(nOneChar) || nOneChar == CHINESE_LING) {
                nEnd = i + 1;
                strBuilder.append(nOneChar);
                // Extends the run over every following convertible character, so the whole run is
                // converted in one call.
                while (nEnd < len && (isChinese(str.charAt(nEnd)) || str.charAt(nEnd) == CHINESE_LING)) {
                    strBuilder.append(str.charAt(nEnd));
                    nEnd++;
                }
                // Converting the run alone with # puts one # between the characters, and a
                // character without a lookup result stays itself, so each piece after the split
                // yields exactly one letter.
                hanziPinyin = convertToPinyinString(strBuilder.toString(), separator);
                if (!TextUtils.isEmpty(hanziPinyin)) {
                    String[] headStrs = hanziPinyin.split(separator);
                    for (String headStr : headStrs) {
                        if (!TextUtils.isEmpty(headStr)) {
                            tmp.append(headStr.charAt(0));
                        }
                    }
                }
                // Setting i to nEnd - 1 lets the loop's i++ resume at the first character after
                // the run, so no character is converted twice.
                i = nEnd - 1;
                strBuilder.setLength(0);
            } else {
                tmp.append(nOneChar);
            }
        }

        return tmp.toString();
    }


    /**
     * 取字符串中的简拼（含有多音字），汉字取拼音首字母，非汉字部分原样保留
     *
     * @param str
     * @return 汉字按规则转成拼音，非汉字部分依旧保留
     */
    public static String[] getShortPinyinArray(String str) {
        String separator = "#";
        char nOneChar;
        StringBuilder strBuilder = new StringBuilder();
        StringBuilder tmp = new StringBuilder();
        int nEnd;
        String[] hanziPinyin;
        List<String[]> duoyins = new ArrayList<String[]>();
        int len = str.length();
        for (int i = 0; i < len; i++) {
            nOneChar = str.charAt(i);
            if (isChinese(nOneChar) || nOneChar == CHINESE_LING) {
                nEnd = i + 1;
                strBuilder.append(nOneChar);
                while (nEnd < len && (isChinese(str.charAt(nEnd)) || str.charAt(nEnd) == CHINESE_LING)) {
                    strBuilder.append(str.charAt(nEnd));
                    nEnd++;
                }
                // Expands the run into all its full spellings, with # between the readings of its
                // characters, e.g. "zhong#guo".
                hanziPinyin = convertToPinyinStringArray(strBuilder.toString(), separator);
                if (hanziPinyin != null && hanziPinyin.length > 0) {
                    duoyins.add(hanziPinyin);
                    // One # placeholder stands in tmp for the whole run; splitJPinYin later fills
                    // the placeholders in the same order as the entries of duoyins.
                    tmp.append(separator);
                }
                i = nEnd - 1;
                strBuilder.setLength(0);
            } else {
                tmp.append(nOneChar);
            }
        }

        // Text without any Chinese run comes back unchanged as a one-element array, and empty
        // input gives an array holding one empty string.
        return !duoyins.isEmpty() && !TextUtils.isEmpty(tmp) ? splitJPinYin(tmp.toString(), duoyins, separator) : new String[]{tmp.toString()};
    }

    /**
     * 把pinyins里的拼音拆开，转成字符串组合
     * <p/>
     * 如：{["na", "nia"],["na","nia2","nia3"]}--->{"na na", "na nia2","na nia3", "nia na",
     * "nia nia2", "nia nia3"}
     * <p/>
     * {["na"],["na","nia2","nia3"]}--->{"na na", "na nia2","na nia3"}
     *
     * @param pinyins
     * @param separator 分隔符
     */
    private static String[] splitPinYin(List<String[]> pinyins, String separator) {
        String[] restPY = null;
        if (pinyins == null) {
            return restPY;
        }

        // Recurses on the tail first and then joins each head reading to each tail combination, so
        // the number of results is the product of the segment sizes; e.g. 2 readings followed by 3
        // give 6 strings, grouped by the first reading.
        if (pinyins.size() > 1) {
            // subList is a view, so each recursive level walks the same list without copying it.
            List<String[]> restPYA = pinyins.subList(1, pinyins.size());
            restPY = splitPinYin(restPYA, separator);

            String[] headerPY = pinyins.get(0);
            if (headerPY != null) {
                List<String> wholePY = new ArrayList<String>();
                for (String header : headerPY) {
                    if (restPY != null) {
                        int length = restPY.length;
                        for (int i = 0; i < length; i++) {
                            String rest = restPY[i];
                            wholePY.add(header + separator + rest);
                        }
                    } else {
                        // When the tail yields null, the head readings alone become the result.
                        wholePY.add(header);
                    }
                }
                restPY = wholePY.toArray(new String[wholePY.size()]);
            }
        } else if (!pinyins.isEmpty()) {
            // A single segment is returned as its own array; an empty list falls through and
            // returns null.
            restPY = pinyins.get(0);
        }
        return restPY;
    }

    /**
     * 依次把preJPY中的分隔符替换为duoyins中对应汉字段每种读音的首字母组合，得到所有简拼组合
     *
     * @param preJPY    以分隔符占位汉字段的简拼
     * @param duoyins   每个汉字段的所有拼音组合
     * @param separator 分隔符
     */
    private static String[] splitJPinYin(String preJPY, List<String[]> duoyins, String separator) {
        List<String> wholeArr = new ArrayList<String>();
        // For each full spelling of the first run, the first # in preJPY becomes the initials of
        // that spelling's readings, and the later runs are filled in by recursion; e.g. preJPY
        // "a#" with spellings "zhong#guo" and "chong#guo" gives "azg" and "acg".
        for (String dy : duoyins.get(0)) {
            StringBuilder tmp = new StringBuilder(preJPY);
            int index = tmp.indexOf(separator);
            // With no placeholder left, preJPY is returned as it is and the recursion stops.
            if (index == -1) {
                String[] restJPY = new String[1];
                restJPY[0] = preJPY;
                return restJPY;
            }
            String[] split = dy.split(separator);
            StringBuilder head = new StringBuilder();
            for (String s : split) {
                head.append(s.charAt(0));
            }
            tmp.replace(index, index + 1, head.toString());
            if (duoyins.size() > 1) {
                String[] res = splitJPinYin(tmp.toString(), duoyins.subList(1, duoyins.size()), separator);
                if (res != null) {
                    wholeArr.addAll(Arrays.asList(res));
                }
            } else {
                // Duplicates are checked only at the last run, so two spellings of that run with
                // the same initials produce one entry.
                if (!wholeArr.contains(tmp.toString())) {
                    wholeArr.add(tmp.toString());
                }
            }
        }
        return wholeArr.toArray(new String[wholeArr.size()]);
    }

    /**
     * @return 判断字符是否是中文
     */
    public static boolean isChinese(char c) {
        final String reg = "[\\u4e00-\\u9fa5]";
        return String.valueOf(c).matches(reg);
    }
}
