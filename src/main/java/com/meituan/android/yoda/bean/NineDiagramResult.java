package com.meituan.android.yoda.bean;

import android.support.annotation.Keep;

import java.util.List;
import java.util.Map;

/**
 * The nine-grid puzzle of an info answer: its two pictures (base64: the shuffled grid and the mark
 * to trace), the two halves of the caption, and how the grid was cut and shuffled (splitInfo: the
 * cut, 1 rows or 2 columns, the number of strips, then each strip's place).
 */
@Keep
public class NineDiagramResult {

    public List imgList;
    public String[] texts;
    public int[] splitInfo;

    /** The puzzle of the answer for the request; null when the answer carries none. */
    public static NineDiagramResult parse(YodaResult result, String requestCode) {
        if (result == null || result.data == null) {
            return null;
        }
        Map<String, Object> data = result.data;
        Object imgs = data.get("imgList");
        Object texts = data.get("texts");
        Object split = data.get("splitInfo");
        if (!(imgs instanceof List) || !(texts instanceof List) || !(split instanceof List)
                || ((List) imgs).size() < 2 || ((List) texts).size() < 2) {
            return null;
        }
        NineDiagramResult parsed = new NineDiagramResult();
        parsed.imgList = (List) imgs;
        List textList = (List) texts;
        parsed.texts = new String[textList.size()];
        for (int i = 0; i < textList.size(); i++) {
            parsed.texts[i] = String.valueOf(textList.get(i));
        }
        List splitList = (List) split;
        parsed.splitInfo = new int[splitList.size()];
        for (int i = 0; i < splitList.size(); i++) {
            parsed.splitInfo[i] = ((Number) splitList.get(i)).intValue();
        }
        return parsed;
    }
}
