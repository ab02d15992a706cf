/*
 * Copies the text into a SpannableString and lets Linkify attach URL spans to the web addresses it
 * finds. It then lays a colour span over each link's exact range, so the link colour must be set
 * before highlight is called.
 */
package com.sankuai.xm.chatkit.msg.processor.text;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;

/**
 * Marks the web addresses in a text as links and gives them the link colour.
 */
public class LinkHighlighter {

    /**
     * Stays 0 (fully transparent) until setLinkColor is called; highlight reads it at call time.
     */
    private int linkColor;

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public CharSequence highlight(CharSequence text) {
        SpannableString spannable = new SpannableString(text);
        // addLinks returns false when nothing matched, so the loop is skipped and the plain copy
        // is returned.
        if (Linkify.addLinks(spannable, Linkify.WEB_URLS)) {
            for (android.text.style.URLSpan span : spannable.getSpans(0, spannable.length(), android.text.style.URLSpan.class)) {
                spannable.setSpan(new ForegroundColorSpan(linkColor), spannable.getSpanStart(span),
                        spannable.getSpanEnd(span), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }
}
