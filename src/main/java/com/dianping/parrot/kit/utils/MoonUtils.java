package com.dianping.parrot.kit.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.widget.TextView;

import com.dianping.parrot.kit.commons.EmojiManager;

import java.util.regex.Matcher;

/**
 * Shows a message text with its emoticon tags drawn as emoticons and its web links clickable.
 */
public class MoonUtils {

    /**
     * @param size the emoticons' size in pixels; 0 sizes them to the text
     */
    public static void identifyFaceExpressionAndATags(Context context, TextView textView, String text, int size) {
        if (text == null) {
            textView.setText("");
            return;
        }
        SpannableString spannable = new SpannableString(text);
        int bound = size > 0 ? size : (int) textView.getTextSize();
        Matcher matcher = EmojiManager.getPattern().matcher(text);
        while (matcher.find()) {
            Drawable drawable = EmojiManager.getDrawable(context, matcher.group());
            if (drawable != null) {
                drawable.setBounds(0, 0, bound, bound);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        textView.setText(spannable);
    }
}
