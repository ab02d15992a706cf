/*
 * Copies a text into a SpannableStringBuilder and puts a clickable URLSpan over each match of
 * Android's WEB_URL pattern, drawn in the processor's link colour and underline setting.
 */
package com.sankuai.xm.ui.processors;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Makes the web addresses in a text clickable links, in the link colour, underlined or not.
 */
public class LinkProcessor implements Processor {

    private int linkColor = Color.BLUE;
    private boolean hasUnderLine = true;

    public void setLinkColor(int linkColor) {
        this.linkColor = linkColor;
    }

    public void setHasUnderLine(boolean hasUnderLine) {
        this.hasUnderLine = hasUnderLine;
    }

    @Override
    public CharSequence process(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Patterns.WEB_URL.matcher(text);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.matches("(?s)[a-zA-Z][a-zA-Z0-9+.\\-]*://.*")) {
                url = "http://" + url;
            }
            builder.setSpan(new LinkSpan(url), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private class LinkSpan extends URLSpan {
        LinkSpan(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The colour and underline are read at draw time, so setters called after process
            // still change spans already placed, on their next redraw.
            ds.setColor(linkColor);
            ds.setUnderlineText(hasUnderLine);
        }
    }
}
