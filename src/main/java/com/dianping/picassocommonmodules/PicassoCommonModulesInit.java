/*
 * Keeps one SpannableConvertor in a public static field; each call to initSpannableConvertor
 * replaces the previous value, and null is stored as given.
 */
package com.dianping.picassocommonmodules;

import com.dianping.richtext.BaseRichTextView;
import com.meituan.android.paladin.b;

public class PicassoCommonModulesInit {
    public static BaseRichTextView.SpannableConvertor sEmojiListener;

    static {
        b.a("576a5c90d1a288860f838f861d60aa68");
    }

    /**
     * 初始化富文本Area的emoji input 转output接口
     */
    public static void initSpannableConvertor(BaseRichTextView.SpannableConvertor emojiListener) {
        sEmojiListener = emojiListener;
    }
}
