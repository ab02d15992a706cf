/*
 * Appends pinyin forms of the input text, produced with the jpinyin library, to the text itself.
 * getPinyinContent hands conversion to hanzi2Pinyin and returns null for null or empty input, or
 * when conversion throws.
 */
package com.sankuai.xm.protobase.utils;

import android.text.TextUtils;

import com.github.stuxuhai.jpinyin.PinyinFormat;
import com.github.stuxuhai.jpinyin.PinyinHelper;
import com.sankuai.xm.protobase.ProtoLog;

public class PinyinUtils {

    public static String getPinyinContent(String appendContent) {
        String newContent = null;
        if(!TextUtils.isEmpty(appendContent)){
            String[] pytArray = hanzi2Pinyin(appendContent);
            if(pytArray != null){
                // The result is the original text, a space, the toneless full pinyin, a space, the
                // short pinyin, and a trailing space.
                StringBuffer newContentBuffer = new StringBuffer(appendContent);
                newContentBuffer.append(" ");
                for (String pyt : pytArray) {
                    newContentBuffer.append(pyt).append(" ");
                }
                newContent = newContentBuffer.toString();
            }
        }
        return newContent;
    }

    private final static String[] hanzi2Pinyin(final String inputString){
        String[] py = null;
        try {
            // Syllables are joined with an empty separator, so the full pinyin is one unbroken
            // word.
            String pinyin = PinyinHelper.convertToPinyinString(inputString,"", PinyinFormat.WITHOUT_TONE);
            String jianpin = PinyinHelper.getShortPinyin(inputString);
            py = new String[]{pinyin.toString(),jianpin.toString()};
        } catch (Exception e) {
            ProtoLog.error("PinyinUtils.hanzi2Pinyin, e="+e.getMessage());
        }
        return py;
    }

}
