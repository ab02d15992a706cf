/*
 * A chain node that edits the trace builder in place using a static table of four prefix-to-token
 * pairs. Each key is replaced at every occurrence before the next key is tried, and any exception
 * is only logged.
 */
package com.meituan.android.common.locate.mtbf.impl;

import com.meituan.android.common.locate.mtbf.spec.BasePaddingNode;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.paladin.b;

import java.util.HashMap;

/**
 * Shortens known package names in the trace content.
 */
public class ContentFilterNode extends BasePaddingNode<StringBuilder> {

    private static final String TAG = "ContentFilterNode>";

    private static final HashMap<String, String> KEY_WORD_TABLE;

    static {
        b.a("bfce055986fbf929a9bd4fe8467cb372");
        KEY_WORD_TABLE = new HashMap<>();
        KEY_WORD_TABLE.put("com.meituan.android.common.locate", "mt$l");
        KEY_WORD_TABLE.put("com.sankuai.meituan.location.collector", "mt$c");
        KEY_WORD_TABLE.put("java.util.concurrent","j$uc");
        KEY_WORD_TABLE.put("android.location","a$l");
    }

    @Override
    public void proceed(StringBuilder item) {
        try {
            filterWithKeyTable(item);
        } catch (Throwable t) {
            LogUtils.d(TAG + t.getMessage());
        }
    }

    private void filterWithKeyTable(StringBuilder content) {
        if (content == null) {
            return;
        }

        // HashMap iteration order is unspecified, so the order in which keys are processed is not
        // fixed.
        for (String keyWord: KEY_WORD_TABLE.keySet()) {
            String value = KEY_WORD_TABLE.get(keyWord);
            int index = content.indexOf(keyWord);

            // replace all matched keywords
            while (index > -1) {
                content.replace(index, index+keyWord.length(), value);
                // Searching resumes just past the inserted token so it is not scanned again. For
                // example, replacing "android.location" at index 10 with "a$l" resumes the search
                // at 13.
                index = content.indexOf(keyWord, index + value.length());
            }
        }
    }
}
