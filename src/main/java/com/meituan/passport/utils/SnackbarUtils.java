/*
 * Builds snackbars with a white background from either a string resource or a plain message. The
 * builder is returned without being shown.
 */
package com.meituan.passport.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.RestrictTo;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.meituan.android.paladin.PaladinResources;
import com.sankuai.meituan.android.ui.widget.SnackbarBuilder;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class SnackbarUtils {

    static {
        PaladinResources.register("74d645b3739f80ada754e191a52986f5");
    }

    public static SnackbarBuilder showSnackbarRes(View view, @StringRes int resId) {
        // A null view, or one with no context, yields null instead of a builder, so callers must
        // check the result.
        Context context = view != null ? view.getContext() : null;

        if (context != null) {
            String message = context.getString(resId);

            return new SnackbarBuilder(view, message, 0)
                    .setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
        }
        return null;
    }

    public static SnackbarBuilder showSnackbar(Activity context, String message) {
        // Unlike showSnackbarRes this has no null check. The activity serves both as the builder's
        // context and as the source of the colour.
        return new SnackbarBuilder(context, message, 0).setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
    }

}
