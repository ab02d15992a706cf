package com.sankuai.xm.base.util.locale;

import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

/**
 * The locale a configuration names.
 */
public class LocaleUtils {

    public static Locale getLocale(Configuration configuration) {
        if (configuration == null) {
            return Locale.getDefault();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().isEmpty() ? Locale.getDefault() : configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
