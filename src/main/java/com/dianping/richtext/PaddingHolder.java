package com.dianping.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rich-text parser of the text components: a text given as rich-text JSON ({"richtextlist":
 * [...]}, as BaseRichTextView reads it) comes back as its styled pieces; a plain text leaves every
 * style unset, so the component keeps its own.
 */
public final class PaddingHolder {

    private PaddingHolder() {
    }

    public static TextStyle parse(Context context, RichTextParams params) {
        TextStyle style = new TextStyle();
        if (params == null || TextUtils.isEmpty(params.text)) {
            return style;
        }
        try {
            new JSONObject(params.text).getJSONArray("richtextlist");
        } catch (JSONException e) {
            return style;
        }
        BaseRichTextView view = new BaseRichTextView(context);
        view.setTextSize(params.textSize);
        view.setRichText(params.text);
        style.richText = new SpannableStringBuilder(view.getText());
        style.isRichTextList = true;
        return style;
    }
}
