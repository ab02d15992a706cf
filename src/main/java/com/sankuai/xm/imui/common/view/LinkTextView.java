/*
 * A TextView that, each time its text is set through setLinkText, finds links in that text and
 * turns on tapping for them.
 */
package com.sankuai.xm.imui.common.view;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A message's text whose web addresses, phone numbers and mail addresses open when tapped.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context) {
        this(context, null);
    }

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLinkText(CharSequence text) {
        setText(text);
        // Links are found in the text that has just been set, so setText must come before this
        // call.
        Linkify.addLinks(this, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.EMAIL_ADDRESSES);
        // Without this movement method the link spans would still be drawn, but tapping them would
        // not open them.
        setMovementMethod(LinkMovementMethod.getInstance());
    }
}
