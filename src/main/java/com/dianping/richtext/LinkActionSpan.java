/*
 * A URL span that also carries a tag. A click opens its URL and passes the URL and tag to a
 * LinkClickListener widget. The span draws in a fixed colour with underline unless either is
 * switched off.
 */
package com.dianping.richtext;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

public class LinkActionSpan extends URLSpan {

    static {
        com.meituan.android.paladin.b.a("b5c06ca2ca9224460de254ccb9315fe8");
    }

    String tag;
    private boolean noColor;
    private boolean noUnderline;

    public LinkActionSpan(String url, String tag) {
        super(url);
        this.tag = tag;
        noColor = false;
        noUnderline = false;
    }


    public LinkActionSpan(String url, String tag, boolean noColor, boolean noUnderline) {
        super(url);
        this.tag = tag;
        this.noColor = noColor;
        this.noUnderline = noUnderline;
    }


    @Override
    public void onClick(View widget) {
        // With an empty or null URL the default open step is skipped, yet a listener widget still
        // gets the call.
        if (!TextUtils.isEmpty(getURL())) {
            super.onClick(widget);
        }
        if (widget instanceof LinkClickListener) {
            ((LinkClickListener) widget).onClick(getURL(), tag);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        if (!noColor) {
            // Opaque #3388BB; super.updateDrawState is not called, so a switched-off colour or
            // underline keeps the paint's own setting.
            ds.setColor(Color.argb(255, 51, 136, 187));
        }
        if (!noUnderline) {
            ds.setUnderlineText(true);
        }

    }
}
