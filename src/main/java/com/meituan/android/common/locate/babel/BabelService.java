/*
 * Holds one shared reporter that sends a category and a map of values as a real-time log. Call
 * init first; getService returns null until it has.
 */
package com.meituan.android.common.locate.babel;

import android.content.Context;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.paladin.PaladinResources;

import java.util.concurrent.ConcurrentHashMap;

public class BabelService {
    static {
        PaladinResources.record("b996bf97f3bcf3c50e839c07d868209b");
    }


    private static final String KITEFLY_TOKEN = "YOUR_KITEFLY_TOKEN";
    private static volatile BabelService sService;

    private BabelService() {
    }

    /**
     * The second null check inside the lock keeps callers that race on first use from creating two
     * instances or initialising the library twice; later calls ignore their context.
     */
    public static BabelService init(Context context) {
        if (sService == null) {
            synchronized (BabelService.class) {
                if (sService == null) {
                    sService = new BabelService();
                    Babel.init(context);
                }
            }
        }

        return sService;
    }

    public static BabelService getService() {
        return sService;
    }

    /**
     * category serves as both the log category and its tag; tokens are attached as optional
     * fields.
     */
    public void report(String category, ConcurrentHashMap tokens) {
        Babel.logRT(new Log.Builder(category)
                .tag(category)
                .optional(tokens)
                .token(KITEFLY_TOKEN)
                .build());

    }
}
