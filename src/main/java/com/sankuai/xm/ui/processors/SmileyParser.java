/*
 * Marks smiley texts in a message with icon spans, and finds cut points that don't split a smiley.
 * One shared instance loads the smiley texts and a parallel icon array from resources once.
 * addSmileySpans(text) looks each text's icon up in EmotionParser and spans every occurrence.
 * addSmileySpans(text, size) scans the same texts to pull a cut back to a smiley's start.
 */
package com.sankuai.xm.ui.processors;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.sankuai.xm.ui.util.EmotionParser;

/**
 * Turns the smiley texts in a message into their icons, as image spans over the texts.
 */
public class SmileyParser {

    private static SmileyParser sInstance;
    private final Context mContext;
    private final String[] mSmileyTexts;
    private final int[] mSmileyIcons;

    private SmileyParser(Context context) {
        mContext = context;
        mSmileyTexts = context.getResources().getStringArray(EmotionParser.XIAOTUAN_SMILEY_TEXTS);
        // Icons are read by index, so mSmileyIcons[i] goes with mSmileyTexts[i]; an entry with no
        // resource is 0.
        TypedArray ar = context.getResources().obtainTypedArray(EmotionParser.XIAOTUAN_SMILEY_ICONS);
        mSmileyIcons = new int[ar.length()];
        for (int i = 0; i < mSmileyIcons.length; i++) {
            mSmileyIcons[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
    }

    public static SmileyParser getInstance(Context context) {
        if (sInstance == null) {
            // Keeps the application context, so the shared instance holds no screen's context.
            sInstance = new SmileyParser(context.getApplicationContext());
        }
        return sInstance;
    }

    public String[] getSmileyTexts() {
        return mSmileyTexts;
    }

    public int[] getSmileyIcons() {
        return mSmileyIcons;
    }

    public CharSequence addSmileySpans(CharSequence text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        String plain = text.toString();
        EmotionParser emotions = EmotionParser.getInstance(mContext);
        for (String smiley : mSmileyTexts) {
            int icon = emotions.getSmileyId(smiley);
            // A text EmotionParser gives no positive id for gets no span and stays plain.
            if (icon <= 0) {
                continue;
            }
            // Each search resumes after the previous match, so occurrences never overlap and no
            // range is spanned twice.
            for (int start = plain.indexOf(smiley); start >= 0; start = plain.indexOf(smiley, start + smiley.length())) {
                builder.setSpan(new ImageSpan(mContext, icon), start, start + smiley.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Where to cut text at size without splitting a smiley's text: size, or the start of the
     * smiley that spans it.
     */
    public int addSmileySpans(CharSequence text, int size) {
        if (text == null || size >= text.length()) {
            return size;
        }
        String plain = text.toString();
        for (String smiley : mSmileyTexts) {
            // Only smileys starting before size matter; for example, a 4-character smiley at index
            // 3 with size 5 ends at 7, past 5, so the method returns 3.
            for (int start = plain.indexOf(smiley); start >= 0 && start < size; start = plain.indexOf(smiley, start + smiley.length())) {
                if (start + smiley.length() > size) {
                    return start;
                }
            }
        }
        return size;
    }
}
