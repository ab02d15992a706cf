/*
 * Returns the Picasso image loader built with the Context held by ContextHolder, so setContext
 * must run before the first call.
 */
package com.meituan.android.singleton;

import com.meituan.android.paladin.PaladinResources;
import com.squareup.picasso.Picasso;

public class PicassoProvider {

    public static Picasso getPicasso() {
        return Picasso.with(ContextHolder.getContext());
    }

    static {
        PaladinResources.register("ab6ca9e8eace268daba3d09b27283d20");
    }
}
