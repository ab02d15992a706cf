/*
 * Turns strings into pinyin initials. init loads a code-to-syllable table from an asset on a
 * worker thread into two parallel static lists. getPinyinAbbreviation copies one-byte characters
 * as they are. It maps each wider character through its GB2312 code to the last table entry whose
 * code does not exceed it and keeps that syllable's first letter. Until the table loads, wide
 * characters are dropped, and any load or parse failure sets available to false for good.
 */
package com.sankuai.meituan.switchtestenv;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class CharacterParser {

    static {
        com.meituan.android.paladin.b.a("a26cb6d1089b67e585d9533455491e14");
    }

    /**
     * These are parallel lists: pinyinCodes.get(i) is the lowest code that maps to
     * pinyinLetters.get(i). They are volatile so the UI thread sees the lists that the loader
     * thread publishes.
     */
    volatile static List<String> pinyinLetters;
    volatile static List<Integer> pinyinCodes;
    volatile static boolean available = true;

    static void init(final Context context) {

        if (!available) {
            return;
        }
        // A load starts only when no complete table is present, so calls after a successful load
        // do nothing. A call made while a load is still running starts another load.
        if (pinyinLetters == null || pinyinCodes == null || pinyinCodes.size() <= 0 || pinyinLetters.size() != pinyinCodes.size()) {
            // load the pinyin table in the background
            Jarvis.a("switchtestenv-CharacterParser", new Runnable() {
                @Override
                public void run() {

                    String content = null;
                    InputStream in = null;
                    try {
                        in = context.getAssets().open(com.meituan.android.paladin.b.b("pinyin"));
                        int size = in.available();
                        byte[] buffer = new byte[size];
                        in.read(buffer);

                        content = new String(buffer, "utf8");
                    } catch (Exception ex) {
                        available = false;
                        return;
                    } finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                    if (content == null) {
                        return;
                    }
                    try {
                        // Each entry is a negative code, a comma and lowercase letters; for
                        // example "-5,ab" adds code -5 and letters "ab". Text between entries is
                        // ignored, and entries keep their file order.
                        Pattern pattern = Pattern.compile("-[1-9]\\d*,[a-z]+");
                        Matcher codeMatcher = pattern.matcher(content);
                        List<Integer> codes = new ArrayList<Integer>();
                        List<String> letters = new ArrayList<String>();
                        while (codeMatcher.find()) {
                            String item = codeMatcher.group();
                            String[] temp = item.split(",");
                            codes.add(Integer.valueOf(temp[0]));
                            letters.add(temp[1]);
                        }
                        pinyinLetters = letters;
                        pinyinCodes = codes;
                    } catch (Exception e) {
                        // A code too large for Integer also ends up here, and clearing both lists
                        // disables lookups even if an earlier table had loaded.
                        available = false;
                        pinyinCodes = null;
                        pinyinLetters = null;
                    }

                }
            }).start();
        }
    }

    /**
     * 获取字符的首字母，并转化为拼音的缩写
     */
    static String getPinyinAbbreviation(String s) {

        if (!available) {
            return null;
        }
        // Walks the string one UTF-16 unit at a time. A unit that takes two or more bytes in the
        // default charset is looked up, and other units are copied. So "ab" plus one Chinese
        // character gives "ab" followed by that character's initial, or just "ab" if no initial is
        // found.
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            String temp = s.substring(i, i + 1);
            String firstLetter;
            if (temp.getBytes().length >= 2) {
                //中文或者二字节
                firstLetter = getFirstLetter(temp);
            } else {
                //英文或者一字节
                firstLetter = String.valueOf(temp.charAt(0));
            }
            if (!TextUtils.isEmpty(firstLetter)) {
                buffer.append(firstLetter);
            }
        }
        return buffer.toString();
    }

    /**
     * 取字符的 gb2312 编码，采用256进制换算
     */
    private static int getGbCode(String s) {
        // Returns 0 when the GB2312 bytes are empty or longer than two, or when encoding throws,
        // because the exception is swallowed.
        int ch = 0;
        try {
            byte[] uniCode = s.getBytes("gb2312");
            if (uniCode == null || uniCode.length > 2 || uniCode.length <= 0) {
                throw new RuntimeException("illegal resource string");
            }
            if (uniCode.length == 1) {
                ch = uniCode[0];
            }
            if (uniCode.length == 2) {
                // Java bytes are signed, so adding 256 turns a negative byte into its unsigned
                // value. The result is the big-endian pair minus 65536; for example, bytes 0xB0
                // 0xA1 give 176*256+161-65536 = -20319. Such two-byte codes therefore come out
                // negative, like the table's codes.
                int highByte = uniCode[0] + 256;
                int lowByte = uniCode[1] + 256;
                ch = highByte * 256 + lowByte - 65536;
            }
        } catch (Exception e) {

        }
        return ch;
    }

    /**
     * 返回单个字符对应的拼音，单字节字符原样返回
     */
    private static String lookupPinyin(String chinese) {
        int code = getGbCode(chinese);

        // Codes from 1 to 159 can only come from a one-byte encoding and are returned as that
        // character. Zero and negative codes go to the table.
        if (code > 0 && code < 160) {
            return String.valueOf((char) code);
        } else {

            // The scan runs from the end and takes the last entry whose code is no greater than this one,
            // so the table must be in ascending code order.
            List<Integer> codes = pinyinCodes;
            List<String> letters = pinyinLetters;
            // The local copies keep both lists fixed for the whole scan, even if a reload replaces
            // the fields in the meantime.
            if (codes == null || letters == null || codes.size() != letters.size()) {
                return null;
            }
            for (int i = codes.size() - 1; i >= 0; i--) {
                if (codes.get(i) <= code) {
                    return letters.get(i);
                }
            }

        }
        return null;
    }

    /**
     * 提取汉字拼音的首字母
     */
    private static String getFirstLetter(String chinese) {
        String pinyin = lookupPinyin(chinese);
        // A null or empty lookup gives null, and the caller then skips the character.
        if (TextUtils.isEmpty(pinyin)) {
            return null;
        }

        char c = pinyin.charAt(0);

        return String.valueOf(c);
    }
}
