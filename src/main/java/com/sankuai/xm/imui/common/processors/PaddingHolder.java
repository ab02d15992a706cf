package com.sankuai.xm.imui.common.processors;

import android.content.Context;

/**
 * Holds the step the app puts before the UI's own text steps (its emotions, say); without one
 * the chain runs only its own steps.
 */
public class PaddingHolder {

    public interface Factory {
        TextProcessor create(Context context);
    }

    private static final PaddingHolder INSTANCE = new PaddingHolder();

    private volatile Factory factory;

    public static PaddingHolder getInstance() {
        return INSTANCE;
    }

    public void setFactory(Factory factory) {
        this.factory = factory;
    }

    /** The app's step for this context, null when the app has none. */
    public TextProcessor createProcessor(Context context) {
        Factory f = factory;
        return f == null ? null : f.create(context);
    }
}
