/*
 * A process-wide holder for one SuggestListener and one TextChangeListener. getInstance creates
 * the single instance lazily, and each setter replaces the previous listener. notifySuggest
 * forwards a list to the current suggest listener and does nothing when none is set.
 */
package com.sankuai.xm.ui.service;

import java.util.ArrayList;

public class SuggestManager {
    private static SuggestManager mSuggestManager;
    private SuggestListener mSuggestListener;
    private TextChangeListener mTextChangeListener;

    private SuggestManager() {
    }

    /**
     * Checks for null once outside the lock and again inside it, so threads racing on first use
     * construct only one instance.
     */
    public static SuggestManager getInstance() {
        if (null == mSuggestManager) {
            synchronized (SuggestManager.class) {
                if (null == mSuggestManager) {
                    mSuggestManager = new SuggestManager();
                }
            }
        }
        return mSuggestManager;
    }

    public void setSuggestListener(SuggestListener listener) {
        mSuggestListener = listener;
    }

    public void notifySuggest(ArrayList<String> list) {
        if (null != mSuggestListener) {
            mSuggestListener.onSuggestText(list);
        }
    }

    public TextChangeListener getTextChangeListener() {
        return mTextChangeListener;
    }

    public void setTextChangeListener(TextChangeListener textChangeListener) {
        this.mTextChangeListener = textChangeListener;
    }
}
