/*
 * Holds one static, mutable emoji converter, which the emoji-aware text params read whenever emoji
 * is enabled.
 */
package com.dianping.picassocommonmodules;

import com.dianping.richtext.BaseRichTextView;
import com.meituan.android.paladin.b;

public class EmojiHandlerHolder {

    static {
        b.a("576a5c90d1a288860f838f861d60aa68");
    }

    public static BaseRichTextView.SpannableConvertor emojiHandler;
}
