/*
 * Maps smiley text codes to drawable resource IDs. A lazily created singleton holds the
 * application context. Its constructor reads two parallel resource arrays, copies the icon IDs out
 * of the TypedArray and builds a lookup map. getSmileyId then answers lookups and returns -1 for
 * unknown text.
 */
package com.sankuai.xm.ui.util;

import android.content.Context;
import android.content.res.TypedArray;

import com.sankuai.xm.ui.R;

import java.util.HashMap;

public class  EmotionParser {

    private static EmotionParser sInstance;
    // 存储Emotion

    public static final int XIAOTUAN_SMILEY_TEXTS = R.array.xiaotuan_smiley_texts;

    public static final int XIAOTUAN_SMILEY_ICONS = R.array.xiaotuan_smiley_icons;

    private final Context mContext;


    private final String[] mSmileyTexts;
    private final int[] mSmileyIcons;
    private final HashMap<String, Integer> mSmileyToRes;


    private EmotionParser(Context context) {
        mContext = context;
        mSmileyTexts = mContext.getResources().getStringArray(
                XIAOTUAN_SMILEY_TEXTS);
        TypedArray ar = context.getResources().obtainTypedArray(
                XIAOTUAN_SMILEY_ICONS);
        int len = ar.length();
        mSmileyIcons = new int[len];
        for (int i = 0; i < len; i++) {
            // An entry that is not a resource yields 0 here instead of an error.
            mSmileyIcons[i] = ar.getResourceId(i, 0);
        }
        // The IDs are copied out first because a recycled TypedArray must not be read again.
        ar.recycle();

        mSmileyToRes = buildSmileyToRes();
    }

    public static EmotionParser getInstance(Context context) {
        // The first call creates the instance from the application context, so the singleton does
        // not keep an activity alive.
        if (sInstance == null) {
            sInstance = new EmotionParser(context.getApplicationContext());
        }
        return sInstance;
    }

    private HashMap<String, Integer> buildSmileyToRes() {
        // Texts and icons are paired by index (text i maps to icon i), so a length mismatch fails
        // at construction.
        if (mSmileyIcons.length != mSmileyTexts.length) {
            // The icon and text arrays must have the same length.
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(
                mSmileyTexts.length);
        for (int i = 0; i < mSmileyTexts.length; i++) {
            // If a text appears twice, the later index overwrites the earlier one.
            smileyToRes.put(mSmileyTexts[i], mSmileyIcons[i]);
        }

        return smileyToRes;
    }

    public int getSmileyId(String smiley) {
        int id = -1;
        try {
            // Unknown text makes get return null, and unboxing it throws; the catch then leaves id
            // at -1.
            id = mSmileyToRes.get(smiley);
        } catch (Exception e) {

        }
        return id;
    }

}
