package com.dianping.richtext;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text view that shows rich text given as JSON: {"richtextlist": [{"text", "textcolor",
 * "textsize", "underline", "lk"}, ...]}. Each piece keeps its colour and size (in dp), is
 * underlined when "underline" is "true", and opens its "lk" link when tapped.
 */
public class BaseRichTextView extends TextView {

    public BaseRichTextView(Context context) {
        super(context);
    }

    public BaseRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Text that is not rich-text JSON is shown as it is; null shows nothing. */
    public void setRichText(String richText) {
        if (TextUtils.isEmpty(richText)) {
            setText(null);
            return;
        }
        JSONArray list;
        try {
            list = new JSONObject(richText).getJSONArray("richtextlist");
        } catch (JSONException e) {
            setText(richText);
            return;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        boolean hasLink = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject piece = list.optJSONObject(i);
            if (piece == null) {
                continue;
            }
            int start = builder.length();
            builder.append(piece.optString("text"));
            int end = builder.length();
            String color = piece.optString("textcolor");
            if (!TextUtils.isEmpty(color)) {
                try {
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IllegalArgumentException e) {
                    // an unreadable colour keeps the view's own
                }
            }
            double size = piece.optDouble("textsize", 0);
            if (size > 0) {
                builder.setSpan(new AbsoluteSizeSpan((int) size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            boolean underline = "true".equals(piece.optString("underline"));
            String link = piece.optString("lk");
            if (!TextUtils.isEmpty(link)) {
                builder.setSpan(new LinkActionSpan(link, null, !TextUtils.isEmpty(color), !underline), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                hasLink = true;
            } else if (underline) {
                builder.setSpan(new UnderlineSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(builder);
        if (hasLink) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Line spacing as the text components give it: extra pixels and a multiplier. */
    public void setOriginalLineSpacing(float add, float mult) {
        setLineSpacing(add, mult);
    }

    /** Shows text already parsed into styled pieces (a link piece opens its link when tapped). */
    public void setSpannableString(SpannableStringBuilder text) {
        setText(text);
        if (text.getSpans(0, text.length(), LinkActionSpan.class).length > 0) {
            setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /** Turns the emoji codes a rich text area's input holds into what it shows; the app hands one in. */
    public interface SpannableConvertor {
    }
}
