/*
 * Maps smiley text codes to drawable resource ids read from two parallel resource arrays. A lazily
 * created single instance reads both arrays once and builds the lookup map. getSmileyId returns -1
 * for any text that has no entry.
 */
package com.sankuai.xm.chatkit.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.sankuai.xm.chatkit.R;

import java.util.HashMap;

/**
 * 表情解析
 */
public class EmotionParser {

    public static final int XIAOTUAN_SMILEY_TEXTS = R.array.xmui_xiaotuan_smiley_texts;

    public static final int XIAOTUAN_SMILEY_ICONS = R.array.xmui_xiaotuan_smiley_icons;

    private static EmotionParser sInstance;
    private final Context mContext;
    private final String[] mSmileyTexts;
    private final int[] mSmileyIcons;
    private final HashMap<String, Integer> mSmileyToRes;

    private EmotionParser(Context context) {
        mContext = context;
        mSmileyTexts = mContext.getResources().getStringArray(XIAOTUAN_SMILEY_TEXTS);
        TypedArray ar = context.getResources().obtainTypedArray(XIAOTUAN_SMILEY_ICONS);
        int len = ar.length();
        mSmileyIcons = new int[len];
        for (int i = 0; i < len; i++) {
            mSmileyIcons[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        mSmileyToRes = buildSmileyToRes();
    }

    /**
     * The instance is built from the application context on the first call. Later calls return
     * that same instance whatever context they pass.
     */
    public static EmotionParser getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new EmotionParser(context.getApplicationContext());
        }

        return sInstance;
    }

    private HashMap<String, Integer> buildSmileyToRes() {
        // Throws IllegalStateException when the two arrays differ in length, for example 40 texts
        // and 39 icons. A repeated text keeps the icon of its last position.
        if (mSmileyIcons.length != mSmileyTexts.length) {
            throw new IllegalStateException(
                    "Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes = new HashMap<>(mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            smileyToRes.put(mSmileyTexts[i], mSmileyIcons[i]);
        }

        return smileyToRes;
    }

    public int getSmileyId(final String text) {
        int smileyId = -1;
        try {
            // For an unknown text, get returns null. Unboxing that null into an int throws, and
            // the catch turns it into -1.
            smileyId = mSmileyToRes.get(text);
        } catch (Exception ignore) {
            // unknown text: keep -1
        }
        return smileyId;
    }
}
