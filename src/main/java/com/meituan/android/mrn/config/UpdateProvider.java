/*
 * Supplies the update provider: the one registered on MRNStrategyManager wins, otherwise a single
 * lazily created default is shared by all callers, and its query map is null.
 */
package com.meituan.android.mrn.config;

import com.meituan.android.paladin.PaladinResources;

import java.util.Map;

public class UpdateProvider {

    private UpdateProvider() {

    }


    private static volatile DefaultUpdateProvider updateProvider;

    static {
        PaladinResources.register("e481243312fe1ee357f8ec9953e8fe41");
    }

    public static IMRNUpdateProvider instance() {
        // The registered provider is checked on every call, so registering one later takes effect
        // at once; the default, once built under the lock on the interface class, is kept even
        // after that.
        if (MRNStrategyManager.sharedInstance().getUpdateProvider() != null)
            return MRNStrategyManager.sharedInstance().getUpdateProvider();
        synchronized (IMRNUpdateProvider.class) {
            if (updateProvider == null) {
                updateProvider = new DefaultUpdateProvider();
            }
            return updateProvider;
        }
    }

    private static class DefaultUpdateProvider implements IMRNUpdateProvider {
        @Override
        public Map<String, String> getQueryMap() {
            // Adds no query parameters, and callers receive null rather than an empty map.
            return null;
        }
    }

}
